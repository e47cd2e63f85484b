/*
 * Holds the current user's id, mobile, access token, app version and device model for a web page.
 */
package com.ralvodor.bean;

import java.io.Serializable;

/**
 * 交给网页的当前用户信息（JSON）。
 */
public class WebViewUserInfoBean implements Serializable {
    public String openid;
    public String mobile;
    public String accesstoken;
    public String version;//客户端版本
    public String model;//设备型号
}
