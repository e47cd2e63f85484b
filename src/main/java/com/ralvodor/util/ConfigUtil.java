package com.ralvodor.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * Build and configuration values. Settings such as server addresses and SDK keys are manifest
 * <meta-data> entries of the application; the API server address is the SERVER_API entry.
 */
public class ConfigUtil {

    public static final String SERVER_API = "SERVER_API";
    public static final String DEFAULT_SERVER_API = "http://127.0.0.1:8080";

    private static Context appContext;

    /**
     * The application context: the one last handed to a method of this class, else the running
     * application.
     */
    public static Context getAppContext() {
        if (appContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
                if (app instanceof Application) {
                    appContext = (Application) app;
                }
            } catch (Exception e) {
                LogUtil.error("ConfigUtil", "no application context: " + e);
            }
        }
        return appContext;
    }

    private static Context remember(Context context) {
        if (context != null && appContext == null) {
            Context app = context.getApplicationContext();
            appContext = app != null ? app : context;
        }
        return context != null ? context : getAppContext();
    }

    /**
     * The manifest meta-data value named key, as text; null when there is none.
     */
    public static String getMetaData(Context context, String key) {
        context = remember(context);
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null && metaData.containsKey(key)) {
                Object value = metaData.get(key);
                return value == null ? null : String.valueOf(value);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.error("ConfigUtil", "no package info: " + e);
        }
        return null;
    }

    /**
     * The API server address without a trailing slash: the system property SERVER_API when set
     * (tests), else the SERVER_API meta-data, else http://127.0.0.1:8080.
     */
    public static String getServerUrl(Context context) {
        String url = System.getProperty(SERVER_API);
        if (TextUtils.isEmpty(url)) {
            url = getMetaData(context, SERVER_API);
        }
        if (TextUtils.isEmpty(url)) {
            url = DEFAULT_SERVER_API;
        }
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        return url;
    }

    public static String getProcessName(Context context) {
        context = remember(context);
        int pid = Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null) {
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    if (process.pid == pid) {
                        return process.processName;
                    }
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String name = Application.getProcessName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        // A single-process app runs under its package name.
        return context.getPackageName();
    }

    private static PackageInfo getPackageInfo(Context context) {
        context = remember(context);
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getVersionName() {
        return getVersionName(getAppContext());
    }

    /**
     * The LEAGUE_VERSION meta-data (the version of the app's brand edition), else the version name.
     */
    public static String getLeagueVersion(Context context) {
        String version = getMetaData(context, "LEAGUE_VERSION");
        return TextUtils.isEmpty(version) ? getVersionName(context) : version;
    }

    /**
     * The LEAGUE_VERSIONCODE meta-data, else the version code.
     */
    public static int getLeagueVersionCode(Context context) {
        String code = getMetaData(context, "LEAGUE_VERSIONCODE");
        if (!TextUtils.isEmpty(code)) {
            try {
                return Integer.parseInt(code.trim());
            } catch (NumberFormatException e) {
                LogUtil.warn("ConfigUtil", "bad LEAGUE_VERSIONCODE " + code);
            }
        }
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    /** The edition the app was built for (meta-data SOURCE_FLAG); 0 when none is set. */
    public static int getSourceFlag() {
        return ParseUtil.toInt(getMetaData(getAppContext(), "SOURCE_FLAG"));
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static boolean isWifiConnected(Context context) {
        context = remember(context);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
