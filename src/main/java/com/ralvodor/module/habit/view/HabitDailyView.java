/*
 * Draws a snake-shaped track of numbered steps. Steps run left to right along a row of columns
 * dots, turn down through a bracket-shaped connector at the row end, run back right to left, and
 * so on until step totalCount, which is drawn as the end point. onLayout fixes the horizontal gap
 * and row spacing from the width, and onDraw walks the track recursively from step 1. curTime
 * marks the current step and doneMask holds a done bit per step; together they pick the icon or
 * paint for each dot and line, and the setters redraw through postInvalidate.
 */
package com.ralvodor.module.habit.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ralvodor.R;

public class HabitDailyView extends View implements ProgressStepView {

    int width;
    int height;
    int totalCount;
    int columns;
    int radius;
    /**
     * Current step number; it is 0 until set, which makes every step a future step.
     */
    int curTime;
    /**
     * Vertical distance between rows in pixels; 0 means use the horizontal gap, which onLayout
     * then stores here.
     */
    int lineLength;

    int startY;
    int startX;

    int gap;
    /**
     * One bit per step, with bit 0 for step 1; e.g. 0b101 marks steps 1 and 3 done. An int holds
     * 32 such bits.
     */
    int doneMask = 0;

    Drawable endPointIcon;
    Drawable doneIcon;
    Drawable currentIcon;
    Drawable todoIcon;
    Drawable futureIcon;

    Paint dotPaint;
    Paint activePaint;
    Paint linePaint;
    Paint activeLinePaint;
    TextPaint textPaint;
    TextPaint labelPaint;

    boolean highlighted;

    public HabitDailyView(Context context) {
        this(context, null);
    }

    public HabitDailyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HabitDailyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttrs(context, attrs, defStyleAttr);
    }

    private void initAttrs(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HabitDailyView);

        // Defaults are 21 steps in rows of 8, with an 8dp dot radius.
        totalCount = ta.getInteger(0, 21);
        columns = ta.getInteger(1, 8);
        radius = ta.getDimensionPixelSize(2, dpToPx(8));
        int activeColor = ta.getColor(6,
                getResources().getColor(R.color._fddd33));
        // Index 3 is read as a pixel size and becomes the stroke width of both dot paints, while
        // index 4 sets the width of both line paints.
        int activeStrokeColor = ta.getDimensionPixelSize(3,
                dpToPx(3));
        int defaultColor = ta.getColor(7,
                getResources().getColor(R.color._efefef));
        int defaultStrokeWidth = ta.getDimensionPixelSize(4,
                dpToPx(3));
        int mTextSize = ta.getDimensionPixelSize(5, spToPx(10));

        lineLength = ta.getDimensionPixelSize(8, 0);
        endPointIcon = ta.getDrawable(9);
        doneIcon = ta.getDrawable(10);
        todoIcon = ta.getDrawable(11);
        currentIcon = ta.getDrawable(12);
        futureIcon = ta.getDrawable(13);

        ta.recycle();

        dotPaint = new Paint();
        dotPaint.setColor(defaultColor);
        dotPaint.setStyle(Paint.Style.STROKE);
        dotPaint.setStrokeWidth(activeStrokeColor);

        activePaint = new Paint(dotPaint);
        activePaint.setColor(activeColor);

        linePaint = new Paint();
        linePaint.setStrokeWidth(defaultStrokeWidth);
        linePaint.setColor(defaultColor);
        linePaint.setAntiAlias(true);

        activeLinePaint = new Paint(linePaint);
        activeLinePaint.setColor(activeColor);

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(getResources().getColor(R.color._b2b2b2));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(mTextSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // columns must be at least 2 here and in onLayout, because columns - 1 divides the usable
        // width into gaps.
        int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // height only counts when the spec is UNSPECIFIED. It is computed here from the measured
        // width, the same way onLayout computes it.
        int g = (w - getPaddingLeft() - getPaddingRight() - (radius << 1)) / (columns - 1);
        int len = lineLength <= 0 ? g : lineLength;
        // Example: width 360, no padding, radius 16 and 8 columns give a gap of (360 - 32) / 7 =
        // 46 by integer division, and 21 steps then give a height of 46 * 21 / 8 = 120.
        height = len * totalCount / columns + getPaddingTop() + getPaddingBottom();
        int h = getDefaultSize(height, heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int pl = getPaddingLeft();
        final int pr = getPaddingRight();
        final int pt = getPaddingTop();
        final int pb = getPaddingBottom();

        width = getWidth();
        gap = (width - pl - pr - (radius << 1)) / (columns - 1);
        // Once a zero lineLength is replaced by the gap, later layouts and measures keep that
        // value even if the width changes.
        lineLength = lineLength <= 0 ? gap : lineLength;

        height = lineLength * totalCount / columns + pt + pb;

        // The first row's centers sit one diameter below the top padding, and the first dot
        // touches the left padding.
        startY = (radius << 1) + pt;
        startX = radius + pl;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStep(canvas, 1, startX, startY, 1, true);
        drawOverlay(canvas);
    }

    private void drawStep(Canvas canvas, int step, int cx, int cy, int index, boolean direction) {
        int s = step < 1 ? 1 : step;
        int i = index >= 1 ? index : 1;
        drawRow(canvas, s, cx, cy, i, direction);
    }


    private void drawRow(Canvas canvas, int step, int cx, int cy, int index, boolean direction) {
        // Recursion ends only when step reaches totalCount, so totalCount must be at least 1; the
        // walk makes one nested call per step.
        if (step == totalCount) {

            if (null == endPointIcon) {
                canvas.drawCircle(cx, cy, radius, activePaint);
            } else {
                // The end point icon uses 1.5 times the radius with shift 2, so its half size is
                // (int)(radius * 1.5) << 2; radius 16 gives 96, a 192px square.
                drawIcon(canvas, endPointIcon, cx, cy, (int) (radius * 1.5f), true, 2);
            }

        } else {

            int dx, dy;
            // With columns 8, steps 1 to 8 form the first row. Step 8 turns down, step 9 sits
            // directly below it at index 1, and steps 9 to 16 run leftward.
            if (index == columns) {
                // end of row: draw the turn down to the next row
                dy = cy + lineLength;
                if (direction) {
                    // The connector leaves the dot's outer edge, goes out to 3 radii from the
                    // center, drops by lineLength and comes back at the next row.
                    drawBox(canvas, step, cx + radius, cy, cx + 3 * radius, dy);
                } else {
                    drawBox(canvas, step, cx - radius, cy, cx - 3 * radius, dy);
                }
                index = 0;
                direction = !direction;
                dx = cx;

            } else {
                dx = direction ? cx + gap : cx - gap;
                dy = cy;
                if (direction) {
                    // Segments span only the edge-to-edge space between neighboring dots, so they
                    // do not cross the dot outlines.
                    drawSegment(canvas, step, cx + radius, cy, dx - radius, cy);
                } else {
                    drawSegment(canvas, step, cx - radius, cy, dx + radius, cy);
                }
            }

            // draw step
            drawDot(canvas, step, cx, cy, radius);

            drawNumber(canvas, step, cx, cy, radius);
            drawRow(canvas, step + 1, dx, dy, index + 1, direction);

        }
    }

    // hook for subclasses to draw on top of the steps
    protected void drawOverlay(Canvas canvas) {
    }

    protected void drawNumber(Canvas canvas, int step, int cx, int cy, int radius) {
        String s = String.valueOf(step);
        int lh = radius << 2;

        canvas.drawText(s, cx, cy + lh, textPaint);
    }

    protected void drawDot(Canvas canvas, int step, int cx, int cy, int radius) {
        final int mask = 1;
        // Shifts this step's bit to the bottom; e.g. step 3 with doneMask 0b100 gives 1.
        int done = (doneMask >> (step - 1)) & mask;

        if (isPast(step)) { // draw step if past
            if (isDone(done)) { // done
                drawIcon(canvas, doneIcon, cx, cy, radius, true, 1);
            } else {
                if (null == todoIcon) {
                    canvas.drawCircle(cx, cy, radius, activePaint);
                } else {
                    drawIcon(canvas, todoIcon, cx, cy, radius, true, 1);
                }
            }
        } else if (isCurrent(step)) { // draw current step
            if (isDone(done)) { // done
                drawIcon(canvas, doneIcon, cx, cy, radius, true, 1);
            } else { // highlight
                // A null currentIcon draws nothing, because drawIcon returns early on null.
                drawIcon(canvas, currentIcon, cx, cy, radius, true, 1);
            }

        } else { // draw future step
            if (null == futureIcon) {
                canvas.drawCircle(cx, cy, radius, dotPaint);
            } else {
                drawIcon(canvas, futureIcon, cx, cy, radius, true, 1);
            }
        }

    }

    protected void drawSegment(Canvas canvas, int step, float x1, float y1, float x2, float y2) {
        // The segment after a step is active once that step is past, so with curTime 4 the lines
        // leaving steps 1 to 3 are highlighted.
        if (isPast(step)) { // draw highlighted line if past
            canvas.drawLine(x1, y1, x2, y2, activeLinePaint);
        } else {
            canvas.drawLine(x1, y1, x2, y2, linePaint);
        }
    }

    protected void drawBox(Canvas canvas, int step, float startX, float startY, float drawX, float drawY) {
        Paint p = isPast(step) ? activeLinePaint : linePaint;

        // Half the stroke width is the radius of the dots that fill the connector's two outer
        // corners.
        float offset = p.getStrokeWidth() / 2;

        canvas.drawLine(startX, startY, drawX, startY, p);
        canvas.drawLine(drawX, startY, drawX, drawY, p);
        canvas.drawLine(startX, drawY, drawX, drawY, p);
        canvas.drawCircle(drawX, startY, offset, p);
        canvas.drawCircle(drawX, drawY, offset, p);
    }

    protected void drawIcon(Canvas canvas, Drawable icon, int cx, int cy, int radius, boolean highlight, int mxl) {
        if (null == icon) {
            return;
        }
        // Highlighted icons are sized from the radius: shift 1 gives a half size of 2 radii, so
        // radius 8 makes a 32px square centered on the step.
        if (highlight) {
            icon.setBounds(cx - (radius << mxl),
                    cy - (radius << mxl),
                    cx + (radius << mxl),
                    cy + (radius << mxl));
        } else {
            int hw = icon.getIntrinsicWidth() / 2;
            int hh = icon.getIntrinsicHeight() / 2;

            icon.setBounds(cx - hw, cy - hh, cx + hw, cy + hh);
        }
        icon.draw(canvas);
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

    private int spToPx(float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                sp, getContext().getResources().getDisplayMetrics());
    }

    private boolean isDone(int done) {
        return done == 1;
    }

    private boolean isCurrent(int step) {
        return curTime == step;
    }

    private boolean isPast(int step) {
        return step < curTime;
    }

    public void setDone(int doneMask) {
        this.doneMask = doneMask;
        // postInvalidate lets these setters be called off the UI thread; the redraw happens later.
        postInvalidate();
    }

    public void setCurTime(int curTime) {
        this.curTime = curTime;
        postInvalidate();
    }

    public void setEndPoint(Drawable drawable) {
        this.endPointIcon = drawable;
        postInvalidate();
    }
}
