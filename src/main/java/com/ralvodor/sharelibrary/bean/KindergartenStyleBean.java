package com.ralvodor.sharelibrary.bean;

import java.io.Serializable;

/**
 * 幼儿园的定制皮肤：颜色、图标（已下载到本地的路径）与分享图标。
 */
public class KindergartenStyleBean implements Serializable {
    public String navColor;//导航栏颜色 "#RRGGBB"
    public String navTextColor;//导航栏文字颜色
    public String headerBgColor;//首页头部背景色
    public String homeLogo;//首页头部图标地址
    public String homeLogoLocalPath;//首页头部图标
    public String timelineBrandLogo;//图片水印地址
    public String timelineBrandLogoLocalPath;//图片水印
    public String shareLinkLogo;//分享链接时的图标地址
    public String webRegex;//使用该皮肤的网页地址（正则）
}
