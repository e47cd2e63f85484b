package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * 登录后补取的 IM 账号，及其禁言与关键词。
 */
public class AfterLoginParseBean extends BaseBean {
    public String imid;
    public String impwd;
    public String gag_status;//"1"：禁言中
    public String gag_days;//禁言天数，"0"：永久
    public List<String> gag_keywords;//关键词
    public String gag_keyword_mode;//"2"：含关键词不能发送
}
