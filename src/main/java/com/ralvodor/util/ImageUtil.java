package com.ralvodor.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Releases pictures shown in image views.
 */
public class ImageUtil {

    /**
     * Detaches the view's picture so its memory can be reclaimed. The bitmap itself is not
     * recycled: a picture loaded from resources is shared with other views.
     */
    public static void recycle(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        imageView.setImageDrawable(null);
        if (drawable != null) {
            drawable.setCallback(null);
        }
    }
}
