package com.ralvodor.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

/**
 * Starts screens without crashing when nothing can handle the intent.
 */
public class IntentUtil {

    /**
     * Starts intent; outside an activity it is started as a new task. Returns false when no
     * screen handles it.
     */
    public static boolean startActivity(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtil.error("cannot start " + intent, e);
            return false;
        }
    }

    public static boolean startActivityForResult(Activity activity, Intent intent, int requestCode) {
        if (activity == null || intent == null) {
            return false;
        }
        try {
            activity.startActivityForResult(intent, requestCode);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            LogUtil.error("cannot start " + intent, e);
            return false;
        }
    }
}
