// Stand-in for the crash-report SDK's CrashReport: crashes and caught exceptions are written as
// report files under the app's files/crash_reports folder (and the log) instead of being uploaded.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashReport {
    private static final String TAG = "CrashReport";
    private static Context appContext;
    private static String appId;
    private static UserStrategy strategy;
    private static int sceneTag;
    private static boolean handlerInstalled;

    /** What the reports say about this install. */
    public static class UserStrategy {
        private String appChannel;

        public UserStrategy(Context context) {
        }

        public void setAppChannel(String channel) {
            appChannel = channel;
        }

        public String getAppChannel() {
            return appChannel;
        }
    }

    /** Starts reporting: from now on an uncaught exception is written down before the app goes down. */
    public static synchronized void initCrashReport(Context context, String id, boolean isDebug, UserStrategy userStrategy) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        appId = id;
        strategy = userStrategy;
        if (isDebug) {
            Log.d(TAG, "crash reports for app " + id + " in " + reportDir());
        }
        if (!handlerInstalled) {
            handlerInstalled = true;
            final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread t, Throwable e) {
                    write("crash", e);
                    if (previous != null) {
                        previous.uncaughtException(t, e);
                    }
                }
            });
        }
    }

    /** Tags the following reports with the screen or job they come from. */
    public static void setUserSceneTag(Context context, int tag) {
        sceneTag = tag;
    }

    /** Reports an exception the app caught and went on after. */
    public static void postCatchedException(Throwable e) {
        write("caught", e);
    }

    private static synchronized File reportDir() {
        return appContext == null ? null : new File(appContext.getFilesDir(), "crash_reports");
    }

    private static synchronized void write(String kind, Throwable e) {
        Log.e(TAG, kind + " exception, scene " + sceneTag, e);
        File dir = reportDir();
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return;
        }
        String time = new SimpleDateFormat("yyyyMMdd-HHmmss-SSS", Locale.US).format(new Date());
        try {
            PrintWriter out = new PrintWriter(new FileWriter(new File(dir, kind + "-" + time + ".txt")));
            try {
                out.println("app: " + appId);
                out.println("channel: " + (strategy == null ? "" : strategy.getAppChannel()));
                out.println("scene: " + sceneTag);
                out.println("thread: " + Thread.currentThread().getName());
                e.printStackTrace(out);
            } finally {
                out.close();
            }
        } catch (Exception ignored) {
            Log.w(TAG, "cannot write the report", ignored);
        }
    }
}
