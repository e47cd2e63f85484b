package com.ralvodor.util;

import android.app.Activity;
import android.content.Context;

import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.sharelibrary.helper.EventTracker;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import base.app.util.SharedPrefs;

/**
 * The app's parts that live across screens: sets them up once, keeps the list of open screens and
 * signs out.
 */
public class AppInitializer {
    private static final List<WeakReference<Activity>> ACTIVITIES = new ArrayList<>();
    private static volatile Context appContext;
    private static boolean initialized;

    /** Sets up preferences, statistics and chat once; later calls do nothing. */
    public static synchronized void initialize(Context context) {
        if (context == null) {
            return;
        }
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }
        if (initialized) {
            return;
        }
        initialized = true;
        SharedPrefs.init(appContext);
        EventTracker.init(appContext);
        ChatLoginHelper.initSdk(appContext, true);
    }

    /** The application context, once {@link #initialize} or {@link #attach} has run. */
    public static Context getAppContext() {
        return appContext;
    }

    /** A screen was created. */
    public static synchronized void attach(Activity activity) {
        if (activity == null) {
            return;
        }
        if (appContext == null) {
            appContext = activity.getApplicationContext();
        }
        prune();
        ACTIVITIES.add(new WeakReference<>(activity));
    }

    /** A screen was destroyed. */
    public static synchronized void detach(Activity activity) {
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            Activity a = ACTIVITIES.get(i).get();
            if (a == null || a == activity) {
                ACTIVITIES.remove(i);
            }
        }
    }

    /** The most recently created screen that is still open, or null. */
    public static synchronized Activity getTopActivity() {
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            Activity a = ACTIVITIES.get(i).get();
            if (a != null && !a.isFinishing()) {
                return a;
            }
        }
        return null;
    }

    /**
     * Signs the user out and closes every open screen except the one asking (when it is a screen).
     */
    public static void logout(Context context) {
        LoginHelper.logout(context);
        IntentHelper.setState(false, true);
        List<Activity> toClose = new ArrayList<>();
        synchronized (AppInitializer.class) {
            for (WeakReference<Activity> ref : ACTIVITIES) {
                Activity a = ref.get();
                if (a != null && a != context && !a.isFinishing()) {
                    toClose.add(a);
                }
            }
        }
        for (Activity a : toClose) {
            a.finish();
        }
    }

    private static void prune() {
        for (int i = ACTIVITIES.size() - 1; i >= 0; i--) {
            if (ACTIVITIES.get(i).get() == null) {
                ACTIVITIES.remove(i);
            }
        }
    }
}
