package com.ralvodor.performance.monitor;

import android.os.SystemClock;
import android.util.Log;

/** Measures the app's start: from process start until the first page shows. */
public class PerformanceMonitor {
    static final String TAG = "Performance";
    private static volatile boolean debug;
    private static volatile long startTime;

    public static void setDebug(boolean debug) {
        PerformanceMonitor.debug = debug;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** Marks the start of the app. */
    public static void start() {
        startTime = SystemClock.elapsedRealtime();
        if (debug) {
            Log.d(TAG, "app start at " + startTime);
        }
    }

    /** The start mark, 0 when {@link #start} has not run. */
    public static long getStartTime() {
        return startTime;
    }

    /** The start mark is used once: returns the time since it and clears it (-1 when there was none). */
    static synchronized long takeStartupTime() {
        if (startTime == 0) {
            return -1;
        }
        long elapsed = SystemClock.elapsedRealtime() - startTime;
        startTime = 0;
        return elapsed;
    }
}
