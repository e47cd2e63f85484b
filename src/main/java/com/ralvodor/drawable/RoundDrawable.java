/*
 * Draws a filled rounded rectangle and then, when the border width is above zero, its outline. The
 * rectangle is inset by half the border width so the stroke stays inside the bounds. For example,
 * bounds of 100x40 with a 4 px border give a 96x36 rectangle and radius 0.5 × 36 = 18, a pill.
 */
package com.ralvodor.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Rounded rectangle with a fill and a border colour. The corner radius is the ratio times the
 * shorter side of the bounds: 0.5 (the default) draws a circle or a pill.
 */
public class RoundDrawable extends Drawable {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float ratio = 0.5f;
    /**
     * Starts at 0, so no border is drawn until it is set.
     */
    private float borderWidth;

    public RoundDrawable(int fillColor, int borderColor) {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(borderColor);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        // Redraws with the new radius.
        invalidateSelf();
    }

    /**
     * @param borderWidth border width in pixels; 0 draws no border
     */
    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float half = borderWidth / 2f;
        rect.set(getBounds());
        rect.inset(half, half);
        float radius = ratio * Math.min(rect.width(), rect.height());
        canvas.drawRoundRect(rect, radius, radius, fillPaint);
        // Skipped at 0 because a stroke width of 0 would still draw a hairline.
        if (borderWidth > 0) {
            canvas.drawRoundRect(rect, radius, radius, borderPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Both paints fade together, so the border never shows stronger than the fill.
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Translucent because the corners outside the rounded shape stay transparent.
        return PixelFormat.TRANSLUCENT;
    }
}
