// Stand-in for the share SDK's SHARE_MEDIA: the platforms a share can go to, each with the
// package of the app that takes it.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN("com.tencent.mm"),
    WEIXIN_CIRCLE("com.tencent.mm"),
    QQ("com.tencent.mobileqq"),
    QZONE("com.tencent.mobileqq"),
    SINA("com.sina.weibo");

    private final String appPackage;

    SHARE_MEDIA(String appPackage) {
        this.appPackage = appPackage;
    }

    /** The package of the app that receives a share to this platform. */
    public String getAppPackage() {
        return appPackage;
    }
}
