package com.ralvodor.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Small view jobs shared by the picture and video screens: a picture tooltip over a button, a
 * label on a video, and sizing a view to an aspect ratio.
 */
public class ViewHelper {

    private static final String DEFINITION_LABEL_TAG = "definition_label";

    /**
     * Shows bitmap in a width x height popup below anchor, moved by xRatio of the width and
     * yRatio of the height (negative values move it left and up). A tap outside closes it. When
     * the anchor is not attached yet, the popup appears once it is. Returns the popup, whose
     * content view callers may animate, or null when the activity is finishing.
     */
    public static PopupWindow showTipPopup(Activity activity, Bitmap bitmap, int width, int height,
            final View anchor, float xRatio, float yRatio) {
        if (activity == null || activity.isFinishing() || anchor == null) {
            return null;
        }
        FrameLayout content = new FrameLayout(activity);
        ImageView image = new ImageView(activity);
        image.setImageBitmap(bitmap);
        image.setScaleType(ImageView.ScaleType.CENTER);
        content.addView(image, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));

        final PopupWindow popup = new PopupWindow(content, width, height, false);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        final int xOff = (int) (xRatio * width);
        final int yOff = (int) (yRatio * height);
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (anchor.getWindowToken() != null && !popup.isShowing()) {
                    popup.showAsDropDown(anchor, xOff, yOff);
                }
            }
        };
        if (anchor.getWindowToken() != null) {
            show.run();
        } else {
            anchor.post(show);
        }
        return popup;
    }

    /** Puts content (a definition such as "HD") in the bottom right corner of the video area. */
    public static void addDefinitionLabel(Context context, RelativeLayout layout, String content) {
        TextView label = (TextView) layout.findViewWithTag(DEFINITION_LABEL_TAG);
        if (label == null) {
            label = new TextView(context);
            label.setTag(DEFINITION_LABEL_TAG);
            label.setTextColor(Color.WHITE);
            label.setTextSize(12);
            label.setBackgroundColor(Color.parseColor("#80000000"));
            int padH = DensityUtil.dip2px(context, 6);
            int padV = DensityUtil.dip2px(context, 2);
            label.setPadding(padH, padV, padH, padV);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            int margin = DensityUtil.dip2px(context, 8);
            lp.setMargins(margin, margin, margin, margin);
            layout.addView(label, lp);
        }
        label.setText(content);
        label.setVisibility(View.VISIBLE);
    }

    /**
     * Sizes view to the ratio "WxH" (e.g. "16x10"): with fixWidth the width is size and the
     * height follows, otherwise the height is size and the width follows. A malformed ratio
     * leaves the view as it is.
     */
    public static void setImageRatio(Context context, View view, boolean fixWidth, String ratio, float size) {
        if (view == null || ratio == null) {
            return;
        }
        String[] parts = ratio.toLowerCase().split("x");
        if (parts.length != 2) {
            return;
        }
        float w;
        float h;
        try {
            w = Float.parseFloat(parts[0].trim());
            h = Float.parseFloat(parts[1].trim());
        } catch (NumberFormatException e) {
            return;
        }
        if (w <= 0 || h <= 0) {
            return;
        }
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(0, 0);
        }
        if (fixWidth) {
            lp.width = (int) size;
            lp.height = (int) (size * h / w);
        } else {
            lp.height = (int) size;
            lp.width = (int) (size * w / h);
        }
        view.setLayoutParams(lp);
    }
}
