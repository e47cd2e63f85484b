/*
 * Holds the login answer: the user id, access token and chat credentials on top of the envelope.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 登录结果。mobile 为 "10000000000" 时是游客账号。
 */
public class LoginParseBean extends BaseBean {
    public String openid;//用户id
    public String accesstoken;//登录凭证
    public String mobile;
    public String name;//姓名
    public String cpwd;//"1"：初次登录，需要修改密码
    public String imid;//IM账号
    public String impwd;//IM密码

    /**
     * Leaves out accesstoken, impwd and name, so printing the bean does not show the token or the
     * chat password.
     */
    @Override
    public String toString() {
        return "LoginParseBean{errcode=" + errcode + ", errmsg='" + errmsg + "', openid='" + openid
                + "', mobile='" + mobile + "', cpwd='" + cpwd + "', imid='" + imid + "'}";
    }
}
