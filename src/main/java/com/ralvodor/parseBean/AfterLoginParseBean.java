package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 登录后补取的 IM 账号。
 */
public class AfterLoginParseBean extends BaseBean {
    public String imid;
    public String impwd;
}
