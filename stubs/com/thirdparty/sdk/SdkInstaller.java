// Stand-in for an outside SDK installer: install marks the SDK as set up for this app version
// (in SharedPreferences), so isInstalled tells whether it has run since the last update.
package com.thirdparty.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;

public class SdkInstaller {
    private static final String PREFS = "thirdparty_sdk";
    private static final String KEY = "installed_version";

    public static boolean isInstalled(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY, -1) == versionCode(context);
    }

    public static void install(Context context) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY, versionCode(context)).apply();
    }

    private static long versionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }
}
