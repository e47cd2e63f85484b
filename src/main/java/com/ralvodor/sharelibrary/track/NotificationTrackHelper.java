package com.ralvodor.sharelibrary.track;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvodor.sharelibrary.bean.NotificationEventTrackBean;
import com.ralvodor.sharelibrary.helper.EventTracker;

import java.util.HashMap;
import java.util.Map;

/** Statistics of screens opened from a push notification. */
public class NotificationTrackHelper {
    public static final String EVENT_NOTIFICATION_OPEN = "notification_open";

    private static volatile NotificationEventTrackBean last;

    /**
     * Records that a screen was opened from a notification (null when it was not) and keeps the
     * notification as the latest one.
     */
    public static void save(NotificationEventTrackBean bean) {
        if (bean == null) {
            return;
        }
        last = bean;
        Map<String, String> map = new HashMap<>();
        JsonElement tree = new Gson().toJsonTree(bean);
        if (tree.isJsonObject()) {
            JsonObject object = tree.getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : object.entrySet()) {
                if (e.getValue().isJsonPrimitive()) {
                    map.put(e.getKey(), e.getValue().getAsString());
                }
            }
        }
        EventTracker.trackEvent(null, EVENT_NOTIFICATION_OPEN, map);
    }

    public static NotificationEventTrackBean getLast() {
        return last;
    }
}
