// Stand-in for the map SDK's SDKInitializer: the map SDK needs no native library here; initialize
// keeps the application context the map views would use.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context appContext;

    public static synchronized void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized boolean isInitialized() {
        return appContext != null;
    }
}
