package com.ralvodor.report;

import android.content.Context;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

/** Crash reports: sets up the crash report service and sends caught exceptions to it. */
public class CrashReporter {
    private static final String TAG = "CrashReporter";

    public static void init(Context context, String appId, boolean debug, CrashReport.UserStrategy strategy) {
        CrashReport.initCrashReport(context.getApplicationContext(), appId, debug, strategy);
    }

    /** Sends a caught exception with the app's problem code. */
    public static void report(Context context, int code, Throwable error) {
        Log.w(TAG, "code " + code, error);
        CrashReport.setUserSceneTag(context, code);
        CrashReport.postCatchedException(error);
    }
}
