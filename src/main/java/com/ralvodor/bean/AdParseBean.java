/*
 * Plain public fields; img, cm and pm are lists, and lp is one url.
 */
package com.ralvodor.bean;

import java.util.List;

/**
 * 第三方（万流客）广告：图片（img）、落地页（lp）、点击上报（cm）与展示上报（pm）地址。
 */
public class AdParseBean {
    public List<String> img;
    public String lp;
    public List<String> cm;
    public List<String> pm;
}
