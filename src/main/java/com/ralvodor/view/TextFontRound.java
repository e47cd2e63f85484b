package com.ralvodor.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * Icon-font text on a rounded background. The background colour is set with
 * {@link #setBackgroundColor(int)}; the corner radius is the rect scale times the shorter side.
 */
public class TextFontRound extends TextFont {

    private final GradientDrawable background = new GradientDrawable();
    private float rectScale = 0.5f;

    public TextFontRound(Context context) {
        super(context);
        init();
    }

    public TextFontRound(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextFontRound(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressWarnings("deprecation")
    private void init() {
        background.setColor(0);
        setBackgroundDrawable(background);
    }

    /**
     * @param rectScale corner radius as a part of the shorter side; 0.5 gives a circle or pill
     */
    public void setRectScale(float rectScale) {
        this.rectScale = rectScale;
        updateRadius(getWidth(), getHeight());
    }

    @Override
    public void setBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateRadius(w, h);
    }

    private void updateRadius(int w, int h) {
        background.setCornerRadius(rectScale * Math.min(w, h));
        invalidate();
    }
}
