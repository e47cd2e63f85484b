package com.ralvodor.view;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.LinearLayout;

/**
 * A LinearLayout whose content is clipped to rounded corners of the given radius.
 */
public class RoundedCornerLinearLayout_3 extends LinearLayout {

    public RoundedCornerLinearLayout_3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The corner radius in pixels. */
    public void setRectRadius(final int radius) {
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        setClipToOutline(true);
    }
}
