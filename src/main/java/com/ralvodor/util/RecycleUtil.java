package com.ralvodor.util;

import android.view.View;
import android.widget.ImageView;

/** Lets go of the pictures a view holds when its screen closes. */
public class RecycleUtil {

    public static void recycle(View view) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(null);
        }
        view.setBackground(null);
    }
}
