package com.ralvodor.util;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.imageloader.ImageLoader;

import java.util.List;

/** Shows pictures side by side in a row layout. */
public class ImageLoadUtil {

    /** Replaces the row's content with one square picture per url. */
    public static void loadImages(List<String> urls, Activity activity, LinearLayout content) {
        content.removeAllViews();
        int size = DensityUtil.dip2px(activity, 72);
        int gap = DensityUtil.dip2px(activity, 6);
        for (String url : urls) {
            ImageView image = new ImageView(activity);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = gap;
            content.addView(image, lp);
            ImageLoader.displayImage(activity, url, image);
        }
    }
}
