package com.ralvodor.util;

import android.content.Context;

import java.lang.reflect.Method;

/**
 * Keeps the application context and tells whether the X5 web core is loaded in this process.
 */
public class ContextHelper {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * True when the X5 web core reports a version above 0. Without that core, or before init,
     * pages use the system web view.
     */
    public static boolean isX5Enabled() {
        if (appContext == null) {
            return false;
        }
        try {
            Class<?> sdk = Class.forName("com.tencent.smtt.sdk.QbSdk");
            Method getTbsVersion = sdk.getMethod("getTbsVersion", Context.class);
            Object version = getTbsVersion.invoke(null, appContext);
            return version instanceof Integer && (Integer) version > 0;
        } catch (Exception e) {
            return false;
        }
    }
}
