package com.ralvodor.view;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text with a given typeface (the icon font), and in a given colour once one is set.
 */
public class TypefaceInSpan extends MetricAffectingSpan {

    private final Typeface typeface;
    private Integer color;

    public TypefaceInSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setColor(int color) {
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
        if (color != null) {
            paint.setColor(color);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
