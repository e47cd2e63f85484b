package com.ralvodor.performance.monitor;

import android.os.SystemClock;
import android.util.Log;

import com.ralvodor.sharelibrary.helper.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Measures how long a page takes to show: {@link #start} when it starts loading,
 * {@link #onPageVisible} when its content shows. The first page shown also reports the app's start
 * time.
 */
public class PagePerformance {
    public static final String EVENT_PAGE_LOAD = "page_load_time";
    public static final String EVENT_APP_START = "app_start_time";

    private static volatile boolean debug;
    private static volatile long pageStart;

    public static void setDebug(boolean debug) {
        PagePerformance.debug = debug;
    }

    public static void start() {
        pageStart = SystemClock.elapsedRealtime();
    }

    public static void onPageVisible() {
        long startup = PerformanceMonitor.takeStartupTime();
        if (startup >= 0) {
            report(EVENT_APP_START, startup);
        }
        if (pageStart > 0) {
            long elapsed = SystemClock.elapsedRealtime() - pageStart;
            pageStart = 0;
            report(EVENT_PAGE_LOAD, elapsed);
        }
    }

    private static void report(String event, long millis) {
        if (debug || PerformanceMonitor.isDebug()) {
            Log.d(PerformanceMonitor.TAG, event + " " + millis + "ms");
        }
        Map<String, String> map = new HashMap<>();
        map.put("duration", String.valueOf(millis));
        EventTracker.trackEvent(null, event, map);
    }
}
