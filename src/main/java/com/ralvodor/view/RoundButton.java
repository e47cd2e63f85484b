package com.ralvodor.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button with fully rounded ends (a pill). {@link #setBackgroundColor(int)} fills the pill and
 * {@link #getBackgroundColor()} gives the fill back; a colour given as the background in the
 * layout is taken as the first fill, any other background stays until a colour is set.
 */
public class RoundButton extends Button {

    private final GradientDrawable background = new GradientDrawable();
    private int backgroundColor;

    public RoundButton(Context context) {
        this(context, null);
    }

    public RoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (getBackground() instanceof ColorDrawable) {
            setBackgroundColor(((ColorDrawable) getBackground()).getColor());
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        background.setColor(color);
        if (getBackground() != background) {
            setBackgroundDrawable(background);
        }
        invalidate();
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        background.setCornerRadius(Math.min(w, h) / 2f);
    }
}
