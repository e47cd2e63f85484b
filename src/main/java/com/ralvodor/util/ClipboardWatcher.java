package com.ralvodor.util;

import android.content.ClipboardManager;
import android.content.Context;

/**
 * Tells listeners when the clipboard changes while the app runs. Screens register a
 * ClipChangedListener when created and remove it when destroyed.
 */
public class ClipboardWatcher {

    private static ClipboardWatcher instance;
    private final ClipboardManager clipboard;

    private ClipboardWatcher(Context context) {
        clipboard = (ClipboardManager) context.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static synchronized ClipboardWatcher getInstance(Context context) {
        if (instance == null) {
            instance = new ClipboardWatcher(context);
        }
        return instance;
    }

    public void addListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
        if (clipboard != null && listener != null) {
            clipboard.addPrimaryClipChangedListener(listener);
        }
    }

    public void removeListener(ClipboardManager.OnPrimaryClipChangedListener listener) {
        if (clipboard != null && listener != null) {
            clipboard.removePrimaryClipChangedListener(listener);
        }
    }

    /** Picks up an app link copied while the app runs (see ClipboardUtil.checkClipboard). */
    public static class ClipChangedListener implements ClipboardManager.OnPrimaryClipChangedListener {
        private final Context context;

        public ClipChangedListener(Context context) {
            this.context = context.getApplicationContext();
        }

        @Override
        public void onPrimaryClipChanged() {
            ClipboardUtil.checkClipboard(context);
        }
    }
}
