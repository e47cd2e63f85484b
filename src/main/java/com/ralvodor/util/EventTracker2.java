package com.ralvodor.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.sharelibrary.helper.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The screens' statistics: page views (with the screen's statistics key) and click events, handed
 * on to {@link EventTracker}.
 */
public class EventTracker2 {
    private static final EventTracker2 INSTANCE = new EventTracker2();

    public static EventTracker2 getInstance() {
        return INSTANCE;
    }

    public static EventTracker2 init() {
        return INSTANCE;
    }

    public static void trackEvent(Context context, String eventId) {
        EventTracker.trackEvent(context, eventId);
    }

    public static void trackEvent(String eventId, long startTime, long endTime) {
        EventTracker.trackEvent(eventId, startTime, endTime, null);
    }

    public static void trackEvent(String eventId, long startTime, long endTime, Map<String, String> attributes) {
        EventTracker.trackEvent(eventId, startTime, endTime, attributes);
    }

    /** A screen came to the front. agentKey is the screen's own statistics key, may be null. */
    public void onPageStart(String pageName, String agentKey, Context context) {
        EventTracker.onPageStart(pageName);
    }

    /** The screen left the front: records the page view and, when set, its statistics key. */
    public void onPageEnd(String pageName, String agentKey, Context context) {
        EventTracker.onPageEnd(pageName);
        if (!TextUtils.isEmpty(agentKey)) {
            Map<String, String> map = new HashMap<>();
            if (!TextUtils.isEmpty(pageName)) {
                map.put("page", pageName);
            }
            EventTracker.trackEvent(context, agentKey, map);
        }
    }
}
