package com.ralvodor.util;

import android.view.View;

/**
 * Lets go of what a view holds when its screen closes.
 */
public class ViewReleaseUtil {

    /** Drops the view's background, so its bitmap can be freed. */
    public static void release(View view) {
        if (view != null) {
            view.setBackground(null);
        }
    }
}
