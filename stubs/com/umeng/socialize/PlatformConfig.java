// Stand-in for the share SDK's PlatformConfig: the app keys of each share platform. A platform
// without keys cannot be shared to.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<SHARE_MEDIA, String> appIds = new EnumMap<>(SHARE_MEDIA.class);

    public static synchronized void setWeixin(String appId, String appSecret) {
        appIds.put(SHARE_MEDIA.WEIXIN, appId);
        appIds.put(SHARE_MEDIA.WEIXIN_CIRCLE, appId);
    }

    public static synchronized void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        appIds.put(SHARE_MEDIA.SINA, appKey);
    }

    public static synchronized void setQQZone(String appId, String appKey) {
        appIds.put(SHARE_MEDIA.QQ, appId);
        appIds.put(SHARE_MEDIA.QZONE, appId);
    }

    /** Whether keys were set for the platform. */
    public static synchronized boolean isConfigured(SHARE_MEDIA platform) {
        return appIds.get(platform) != null;
    }
}
