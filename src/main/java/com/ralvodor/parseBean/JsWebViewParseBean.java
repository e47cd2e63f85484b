package com.ralvodor.parseBean;

import java.io.Serializable;

/**
 * 网页通过 JS 设置的分享按钮：show 为 1 时显示，分享 url/title/image/content。
 */
public class JsWebViewParseBean implements Serializable {
    public int show;
    public String url;
    public String title;
    public String image;
    public String content;
}
