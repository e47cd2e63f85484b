// Stand-in for the analytics SDK's MobclickAgent: events and page views are recorded on the
// device (counts kept in SharedPreferences, the latest events in memory) instead of being sent.
// d(boolean) and b(boolean) are the names the app calls for the debug log and for recording
// uncaught exceptions.
package com.umeng.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    private static final String TAG = "MobclickAgent";
    private static final String PREFS = "mobclick_agent_events";
    private static final int KEEP = 500;

    private static final LinkedList<Event> events = new LinkedList<>();
    private static Context appContext;
    private static String appKey;
    private static String channel;
    private static boolean debug;
    private static boolean catchExceptions = true;
    private static boolean handlerInstalled;

    /** One recorded event: its id, label or attributes, and when it happened. */
    public static class Event {
        public final String id;
        public final Map<String, String> attributes;
        public final long time;

        Event(String id, Map<String, String> attributes) {
            this.id = id;
            this.attributes = attributes;
            this.time = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return id + (attributes.isEmpty() ? "" : " " + attributes);
        }
    }

    /** The application key and channel the events are recorded under. */
    public static class UMAnalyticsConfig {
        final Context context;
        final String appKey;
        final String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.context = context;
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }

    public static synchronized void startWithConfigure(UMAnalyticsConfig config) {
        appContext = config.context.getApplicationContext() != null
                ? config.context.getApplicationContext() : config.context;
        appKey = config.appKey;
        channel = config.channelId;
        if (catchExceptions) {
            installExceptionRecorder();
        }
        log("start appkey=" + appKey + " channel=" + channel);
    }

    /** Turns the debug log of recorded events on or off. */
    public static void d(boolean enabled) {
        debug = enabled;
    }

    /** Whether uncaught exceptions are recorded as an event before the app goes down. */
    public static synchronized void b(boolean enabled) {
        catchExceptions = enabled;
        if (enabled && appContext != null) {
            installExceptionRecorder();
        }
    }

    public static void onEvent(Context context, String eventId) {
        record(context, eventId, Collections.<String, String>emptyMap());
    }

    public static void onEvent(Context context, String eventId, String label) {
        Map<String, String> attributes = new HashMap<>();
        attributes.put("label", label);
        record(context, eventId, attributes);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        record(context, eventId, attributes == null
                ? Collections.<String, String>emptyMap() : new HashMap<>(attributes));
    }

    public static void onPageStart(String page) {
        record(null, "page_start", Collections.singletonMap("page", page));
    }

    public static void onPageEnd(String page) {
        record(null, "page_end", Collections.singletonMap("page", page));
    }

    public static void onResume(Context context) {
        record(context, "resume", Collections.singletonMap("screen", context.getClass().getName()));
    }

    public static void onPause(Context context) {
        record(context, "pause", Collections.singletonMap("screen", context.getClass().getName()));
    }

    /** The events recorded in this process, oldest first (the latest 500). */
    public static synchronized List<Event> getRecordedEvents() {
        return new ArrayList<>(events);
    }

    /** How many times the event was recorded on this device. */
    public static int getEventCount(Context context, String eventId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(eventId, 0);
    }

    private static synchronized void record(Context context, String eventId, Map<String, String> attributes) {
        if (eventId == null) {
            return;
        }
        Event event = new Event(eventId, attributes);
        events.add(event);
        if (events.size() > KEEP) {
            events.removeFirst();
        }
        Context c = context != null ? context : appContext;
        if (c != null) {
            SharedPreferences prefs = c.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            prefs.edit().putInt(eventId, prefs.getInt(eventId, 0) + 1).apply();
        }
        log("event " + event);
    }

    private static void installExceptionRecorder() {
        if (handlerInstalled) {
            return;
        }
        handlerInstalled = true;
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                if (catchExceptions) {
                    record(null, "app_crash", Collections.singletonMap("error", String.valueOf(e)));
                }
                if (previous != null) {
                    previous.uncaughtException(t, e);
                }
            }
        });
    }

    private static void log(String text) {
        if (debug) {
            Log.d(TAG, text);
        }
    }
}
