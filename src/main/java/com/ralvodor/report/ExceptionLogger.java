package com.ralvodor.report;

import android.util.Log;

/** Writes a problem that is handled (bad data, a failed step) to the log, with what it concerned. */
public class ExceptionLogger {

    public static void log(String title, String detail) {
        Log.e("ExceptionLogger", title + ": " + detail);
    }
}
