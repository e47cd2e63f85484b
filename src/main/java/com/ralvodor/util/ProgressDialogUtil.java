package com.ralvodor.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * The app-wide "please wait" dialog, plus safe show and dismiss for any dialog: nothing is shown
 * outside a screen or when the screen is finishing or already gone.
 */
public class ProgressDialogUtil {

    private static ProgressDialog current;

    public static void show(Context context, String message) {
        show(context, message, true);
    }

    /** Shows the wait dialog with message, replacing one already shown. */
    public static void show(Context context, String message, boolean cancelable) {
        dismiss();
        if (!isAlive(context)) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.setCancelable(cancelable);
        dialog.setMessage(message);
        dialog.show();
        current = dialog;
    }

    /** Closes the wait dialog, if one is shown. */
    public static void dismiss() {
        ProgressDialog dialog = current;
        current = null;
        dismiss(dialog);
    }

    public static void show(Dialog dialog) {
        if (dialog != null && !dialog.isShowing() && isAlive(dialog.getContext())) {
            dialog.show();
        }
    }

    public static void dismiss(Dialog dialog) {
        if (dialog == null || !dialog.isShowing()) {
            return;
        }
        try {
            dialog.dismiss();
        } catch (RuntimeException e) {
            // The window was already detached from a destroyed screen.
            LogUtil.debug("dialog already detached");
        }
    }

    private static boolean isAlive(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        }
        // A dialog needs a screen's window; outside a screen there is none to show it in.
        return false;
    }
}
