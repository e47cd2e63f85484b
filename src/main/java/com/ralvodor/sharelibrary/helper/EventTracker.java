/*
 * Sends statistics events to MobclickAgent through static calls that share two pieces of state:
 * the enabled flag and the application Context saved by init. Every event overload ends in
 * trackEvent(Context, String, Map). That method picks the caller's application Context or the
 * saved one, and drops the event when tracking is off, no Context is known or the event id is
 * empty. Timed events add start, end and duration as text attributes, and a CommunityDurationEvent
 * also adds its type.
 */
package com.ralvodor.sharelibrary.helper;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.bean.event.CommunityDurationEvent;
import com.ralvodor.tracker.worker.ListLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Records the app's statistics events through the analytics service. Events are dropped until
 * {@link #init} has run and {@link #enabled} is set.
 */
public class EventTracker {
    /**
     * Checked at the end of every event path and in both page calls; while it is false they return
     * without reaching the analytics service.
     */
    public static volatile boolean enabled;

    private static final EventTracker INSTANCE = new EventTracker();
    /**
     * Holds the application Context, not an Activity, so keeping it statically does not hold a
     * screen; it is the only Context the timed overloads use.
     */
    private static volatile Context appContext;

    private final ListLoader worker = new ListLoader();

    public static EventTracker getInstance() {
        return INSTANCE;
    }

    /** The worker that records the pages' time on screen. */
    public ListLoader getWorker() {
        return worker;
    }

    public static void init(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static void trackEvent(Context context, int eventResId) {
        if (context != null) {
            trackEvent(context, context.getString(eventResId));
        }
    }

    public static void trackEvent(Context context, int eventResId, Map<String, String> attributes) {
        if (context != null) {
            trackEvent(context, context.getString(eventResId), attributes);
        }
    }

    public static void trackEvent(Context context, String eventId) {
        trackEvent(context, eventId, null);
    }

    public static void trackEvent(Context context, String eventId, Map<String, String> attributes) {
        // A passed Context is narrowed to its application Context, and null falls back to the one
        // saved by init.
        Context ctx = context != null ? context.getApplicationContext() : appContext;
        if (!enabled || ctx == null || TextUtils.isEmpty(eventId)) {
            return;
        }
        if (attributes == null || attributes.isEmpty()) {
            MobclickAgent.onEvent(ctx, eventId);
        } else {
            // The analytics call gets its own copy of the caller's attributes.
            MobclickAgent.onEvent(ctx, eventId, new HashMap<>(attributes));
        }
    }

    /** An event that lasted from start to end (ms): both times and the duration go with it. */
    public static void trackEvent(String eventId, long startTime, long endTime, Map<String, String> attributes) {
        Map<String, String> map = attributes != null ? new HashMap<>(attributes) : new HashMap<String, String>();
        map.put("start_time", String.valueOf(startTime));
        map.put("end_time", String.valueOf(endTime));
        // The duration is clamped at zero: start 1000 and end 4500 give "3500", while start 5000
        // and end 3000 give "0". These three keys overwrite any caller attributes with the same
        // names.
        map.put("duration", String.valueOf(Math.max(0, endTime - startTime)));
        trackEvent(appContext, eventId, map);
    }

    /** A timed event of the given type (1: time spent on a page). */
    public static void trackEvent(Context context, int type, CommunityDurationEvent event) {
        if (event == null) {
            return;
        }
        // The timed overload below only reads the saved Context, so a screen's Context is saved
        // here when none was saved yet.
        if (context != null && appContext == null) {
            init(context);
        }
        Map<String, String> map = event.map != null ? new HashMap<>(event.map) : new HashMap<String, String>();
        // Put into a copy, so the event's own map stays unchanged; it overwrites any "type" key
        // that map carried.
        map.put("type", String.valueOf(type));
        trackEvent(event.key, event.startTime, event.endTime, map);
    }

    public static void onPageStart(String pageName) {
        if (enabled && !TextUtils.isEmpty(pageName)) {
            MobclickAgent.onPageStart(pageName);
        }
    }

    public static void onPageEnd(String pageName) {
        if (enabled && !TextUtils.isEmpty(pageName)) {
            MobclickAgent.onPageEnd(pageName);
        }
    }
}
