/*
 * Every overload reaches show(Context, CharSequence, int). It switches to the application context
 * and runs showNow on the main thread, directly or through MAIN. showNow cancels the toast kept in
 * the static field before making and showing a new one. That field is touched only inside showNow,
 * which runs only on the main thread, so no lock guards it.
 */
package com.ralvodor.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Shows toasts. One toast is kept and reused, so a new message replaces the one on screen
 * instead of queueing behind it. Calls from a background thread are posted to the main thread.
 */
public class ToastUtil {

    private static Toast toast;
    /**
     * Bound to the main looper when the class loads, so posts from any thread run on the UI
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void show(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void show(Context context, CharSequence text) {
        show(context, text, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, int resId) {
        if (context != null) {
            show(context, context.getString(resId), Toast.LENGTH_LONG);
        }
    }

    public static void show(Context context, final CharSequence text, final int duration) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        // The application context is used so that the posted runnable and the kept toast do not
        // hold an activity after it closes.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A thread without a looper gives null here, so its call is posted like any other
        // background call.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow(appContext, text, duration);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    showNow(appContext, text, duration);
                }
            });
        }
    }

    private static void showNow(Context context, CharSequence text, int duration) {
        // Cancelling first removes the shown message at once instead of letting the new toast wait
        // behind it.
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, duration);
        toast.show();
    }
}
