package com.ralvodor.session;

import base.app.util.SharedPrefs;

/** Whether the user has applied to a kindergarten (an enrollment is under way). */
public class EnrollState {
    public static final String KEY = "HAS_ENROLL";

    public static boolean hasEnroll() {
        return SharedPrefs.getBoolean(KEY, false);
    }

    public static void setEnroll(boolean enrolled) {
        SharedPrefs.putBoolean(KEY, enrolled);
    }
}
