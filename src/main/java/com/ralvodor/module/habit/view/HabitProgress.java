/*
 * Draws a horizontal pill-shaped progress bar. It paints a rounded background, then a rounded fill
 * whose width is the fraction progress of the inner width, then a rounded outline on top when a
 * border width is set. All geometry is recomputed in onDraw from the current size, while the
 * setters change colors, progress, border width or corner radius.
 */
package com.ralvodor.module.habit.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ralvodor.R;

public class HabitProgress extends View {

    /**
     * Fraction of the inner width to fill, e.g. 0.5 fills half; it is used as given, with no
     * clamping to 0..1.
     */
    private float progress;

    Paint backgroundPaint;
    Paint borderPaint;
    Paint progressPaint;

    /**
     * Corner radius in pixels; 0 means not chosen yet, and onDraw then takes half the height.
     */
    private int radius = 0;

    /**
     * These are set to 0 in initPaints and never changed, so drawing ignores the view's own
     * padding.
     */
    private int paddingTop;
    private int paddingLeft;
    private int paddingRight;
    private int paddingBottom;

    private RectF backgroundRect;
    private RectF progressRect;
    private RectF borderRect;

    private int borderWidth;


    public HabitProgress(Context context) {
        this(context, null);
    }

    public HabitProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HabitProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();

    }


    private void initPaints() {
        backgroundPaint = new Paint();
        borderPaint = new Paint();
        progressPaint = new Paint();

        paddingTop = 0;
        paddingLeft = 0;
        paddingRight = 0;
        paddingBottom = 0;
        borderWidth = 0;

        backgroundRect = new RectF();
        borderRect = new RectF();
        progressRect = new RectF();

        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(this.getResources().getColor(R.color._f8f8f8));

        progressPaint.setAntiAlias(true);
        progressPaint.setColor(this.getResources().getColor(R.color._87da77));

        borderPaint.setAntiAlias(true);
        borderPaint.setColor(this.getResources().getColor(R.color._efeeec));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(dpToPx(1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int defaultWidth = getWidth();
        int defaultHeight = getHeight();

        if (radius == 0) {
            // The first draw fixes the radius, e.g. 20 for a 40px-tall bar; later size changes
            // keep it because radius is then nonzero.
            radius = defaultHeight >>> 1;
        }

        // This is the width between the borders; e.g. width 200 with a 2px border gives 196, so
        // progress 0.25 fills 49px.
        int drawWidth = defaultWidth - (borderWidth << 1) - paddingLeft - paddingRight;

        backgroundRect.set(paddingLeft, paddingTop, defaultWidth - paddingRight, defaultHeight - paddingBottom);

        borderRect.set(paddingLeft + borderWidth, paddingTop + borderWidth,
                defaultWidth - paddingRight - borderWidth,
                defaultHeight - paddingBottom - borderWidth);

        // The fill starts inside the left border but keeps the full height, so the outline drawn
        // last covers its top and bottom edges.
        this.progressRect.set(paddingLeft + borderWidth, paddingTop, paddingLeft + borderWidth + drawWidth * progress, defaultHeight - paddingBottom);

        canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
        canvas.drawRoundRect(progressRect, radius, radius, progressPaint);
        if (borderWidth > 0) {
            canvas.drawRoundRect(borderRect, radius, radius, borderPaint);
        }

    }


    /**
     * base on height
     *
     * @param radius unit:dp
     */
    public void setProgressRadius(int radius) {
        // Unlike the other setters this does not request a redraw, so the new radius appears on
        // the next draw.
        this.radius = dpToPx(radius);
    }

    public void setProgress(float progress) {
        this.progress = progress;
        postInvalidate();
    }

    public void setBorderWidth(int borderWidth) {
        // Only the inset of the fill and outline follows this value; the outline's stroke stays at
        // the 1dp set in initPaints.
        this.borderWidth = dpToPx(borderWidth);
        postInvalidate();
    }

    public void setProgressColor(int progressColor) {
        this.progressPaint.setColor(progressColor);
        postInvalidate();
    }

    public void setProgressBackGroundColor(int color) {
        this.backgroundPaint.setColor(color);
        postInvalidate();
    }

    public void setProgressAndColors(float progress, int color, int bgColor) {
        this.progress = progress;
        this.progressPaint.setColor(color);
        this.backgroundPaint.setColor(bgColor);
        postInvalidate();
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

}
