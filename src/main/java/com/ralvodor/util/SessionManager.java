/*
 * Once init has registered it on the Application, the system calls it for every activity start and
 * stop, and it counts the activities that are started. Both callbacks run under the instance lock.
 * When the count falls to 0 because of a configuration change, configChanging keeps the session
 * open, so the recreated activity's start continues it instead of restarting the clock. The
 * duration is measured with elapsedRealtime in milliseconds and sent to EventTracker as a string.
 */
package com.ralvodor.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.ralvodor.sharelibrary.helper.EventTracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Watches the app's use sessions: a session starts when a screen of the app comes to the front
 * while none was, and ends when the last one leaves. Its length goes to the statistics.
 */
public class SessionManager implements Application.ActivityLifecycleCallbacks {
    public static final String EVENT_SESSION = "app_session";
    private static final SessionManager INSTANCE = new SessionManager();

    private boolean registered;
    private int startedCount;
    private long sessionStart;
    private boolean configChanging;

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        // Registering twice would count each start and stop twice, so registered makes further
        // calls do nothing.
        if (registered || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(this);
        registered = true;
    }

    public synchronized boolean isInSession() {
        return startedCount > 0;
    }

    @Override
    public synchronized void onActivityStarted(Activity activity) {
        // The post-increment tests the count from before this start. A 0 here begins a new
        // session, unless a rotation is in progress, in which case the earlier sessionStart is
        // kept.
        if (startedCount++ == 0 && !configChanging) {
            sessionStart = SystemClock.elapsedRealtime();
        }
        // Cleared on every start, so the flag only covers the gap between the old activity's stop
        // and the new one's start.
        configChanging = false;
    }

    @Override
    public synchronized void onActivityStopped(Activity activity) {
        // A stop without a matching start, such as one for an activity started before
        // registration, would otherwise drive the count below zero.
        if (startedCount == 0) {
            return;
        }
        if (--startedCount == 0) {
            // During a rotation the old activity stops before the new one starts; without this
            // check every rotation would end the session and begin another.
            if (activity.isChangingConfigurations()) {
                configChanging = true;
                return;
            }
            // For example, a start at 1000 ms and a last stop at 61000 ms report "60000".
            long duration = SystemClock.elapsedRealtime() - sessionStart;
            Map<String, String> map = new HashMap<>();
            map.put("duration", String.valueOf(duration));
            EventTracker.trackEvent(activity, EVENT_SESSION, map);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
