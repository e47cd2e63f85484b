/*
 * Draws a ring-shaped progress indicator. The paints are set once in init with sizes scaled by
 * screen density; setMax and setProgress clamp their values and invalidate; onDraw fits a square
 * ring into the padded content area and draws the track, the progress arc and the centred
 * percentage.
 */
package com.ralvodor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress: a faint full ring with an arc from the top, clockwise, for the progress, and the
 * percentage in the middle.
 */
public class ArcProgressBar extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;

    public ArcProgressBar(Context context) {
        super(context);
        init();
    }

    public ArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        // Both strokes are 3 dp wide, so at density 2 they are 6 px.
        trackPaint.setStrokeWidth(3 * density);
        trackPaint.setColor(0x55FFFFFF);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(0xFFFFFFFF);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    public void setMax(int max) {
        // A max of zero or less becomes 1, which keeps the divisions in onDraw from dividing by
        // zero, and progress is lowered to fit the new max.
        this.max = max > 0 ? max : 1;
        this.progress = Math.min(progress, this.max);
        invalidate();
    }

    public int getMax() {
        return max;
    }

    public void setProgress(int progress) {
        // Clamped into 0..max: with max 100, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = arcPaint.getStrokeWidth();
        // Subtracting the stroke keeps the whole stroke inside the view. For 100×80 px, no padding
        // and a 6 px stroke, size is 80 - 6 = 74, centred at (50, 40).
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) - stroke;
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        oval.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Starts at -90°, the top, and sweeps clockwise: 25 of 100 gives a 90° arc ending at the
        // right.
        canvas.drawArc(oval, -90, 360f * progress / max, false, arcPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Integer percentage, so 1 of 3 shows "33%". Shifting the baseline by half of ascent plus
        // descent centres the text vertically on cy.
        canvas.drawText(progress * 100 / max + "%", cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
    }
}
