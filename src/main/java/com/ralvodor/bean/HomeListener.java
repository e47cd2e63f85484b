/*
 * Detects Home key presses by registering a BroadcastReceiver for ACTION_CLOSE_SYSTEM_DIALOGS and
 * reading the "reason" extra. A caller sets the listener, calls startWatch, and later calls
 * stopWatch on the same Context to unregister. Both the listener and the receiver live in instance
 * fields, so the inner receiver always calls whichever listener is currently set.
 */
package com.ralvodor.bean;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Watches for the Home key: the system closes its dialogs with reason "homekey" on a press and
 * "recentapps" on a long press (the recent apps list).
 */
public class HomeListener {
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    public interface OnHomePressedListener {
        void onHomePressed();

        void onHomeLongPressed();
    }

    private final Context context;
    private final IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    private OnHomePressedListener listener;
    private HomeReceiver receiver;

    public HomeListener(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    /**
     * The null check makes repeated calls register only once.
     */
    public void startWatch() {
        if (receiver == null) {
            receiver = new HomeReceiver();
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Unregisters and clears the field, so a later startWatch registers again. Calling it without
     * a prior start does nothing.
     */
    public void stopWatch() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private class HomeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before a listener is set are dropped rather than queued.
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || listener == null) {
                return;
            }
            // Any reason other than the two known strings is ignored, so other dialog-closing
            // events cause no callback.
            String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
            if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                listener.onHomePressed();
            } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                listener.onHomeLongPressed();
            }
        }
    }
}
