package com.ralvodor.tracker.stat;

import android.text.TextUtils;

import com.ralvodor.sharelibrary.helper.EventTracker;

import java.util.HashMap;
import java.util.Map;

/** Statistics of shares. */
public class StatisticsUtils {
    public static final String EVENT_SHARE = "share";

    /**
     * Records a share step. channel: 0 share sheet shown, 1 WeChat, 2 Moments, 3 QQ, 4 QZone,
     * 5 Weibo, 6 copy link, 7 other people, 8 class. name is what was shared (a link or a title).
     */
    public static void onShare(String name, int channel, int shareType) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(name)) {
            map.put("name", name);
        }
        map.put("channel", String.valueOf(channel));
        map.put("share_type", String.valueOf(shareType));
        EventTracker.trackEvent(null, EVENT_SHARE, map);
    }
}
