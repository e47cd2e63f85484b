package com.ralvodor.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Turns a picture into a soft background for a header: the picture is shrunk to a few pixels a
 * side and stretched back over the view, which blurs it.
 */
public class ViewBackgroundUtil {
    private static final int SIDE = 24;

    /** A small copy of bitmap with the view's aspect ratio (a square one before layout). */
    public static Bitmap createBackgroundBitmap(Bitmap bitmap, View view) {
        if (bitmap == null) {
            return null;
        }
        float ratio = view.getWidth() > 0 && view.getHeight() > 0 ? (float) view.getHeight() / view.getWidth() : 1f;
        return Bitmap.createScaledBitmap(bitmap, SIDE, Math.max(1, Math.round(SIDE * ratio)), true);
    }

    /** Sets the blurred copy of bitmap as the view's background. */
    public static void applyBackground(Bitmap bitmap, View view) {
        Bitmap background = createBackgroundBitmap(bitmap, view);
        if (background != null) {
            view.setBackground(new BitmapDrawable(view.getResources(), background));
        }
    }
}
