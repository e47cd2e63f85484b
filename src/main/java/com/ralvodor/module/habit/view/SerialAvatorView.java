/*
 * Shows avatar views in one overlapping row: each child is drawn at its measured width, but the
 * next one starts only three quarters of that width later. addAvatar keeps a running total of
 * added widths and refuses new children once that total exceeds the width seen at the last
 * measure. Once the container has a width, measuring handles the last child normally. The first
 * other child that comes near the right edge is still measured, and the children after it are
 * measured with zero specs.
 */
package com.ralvodor.module.habit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

public class SerialAvatorView extends LinearLayout implements ProgressStepView {

    private int containerWidth;
    private int usedWidth;
    private boolean overflow;

    public SerialAvatorView(Context context) {
        super(context);
    }

    public SerialAvatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SerialAvatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getWidth() is 0 until the first layout, so on the first pass containerWidth is 0 and no
        // child is measured here.
        containerWidth = getWidth();
        overflow = false;
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec,
            int heightUsed) {

        if (containerWidth != 0) {
            // 最后一个孩子总是要显示
            if (getChildCount() > 0 && child == getChildAt(getChildCount() - 1)) {
                super.measureChildWithMargins(child, child.getWidth(), widthUsed, child.getHeight(), heightUsed);
            } else {

                int childWidth = child.getWidth();

                // A child overflows when fewer than three of its widths fit before the right edge;
                // e.g. a container of 300 with 40px children trips this at x above 180.
                float xlimit = child.getX() + childWidth * 3;
                if (!overflow && containerWidth < xlimit) {
                    overflow = true;
                } else if (overflow) { // 如果已经有孩子显示不全则继续的孩子全部不显示
                    super.measureChildWithMargins(child, 0, 0, 0, 0);
                    return;
                }

                super.measureChildWithMargins(child, childWidth, widthUsed, child.getHeight(), heightUsed);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // curTop carries the horizontal position and curLeft the vertical one, starting from the
        // left and top padding respectively.
        int curLeft = getPaddingTop();
        int curTop = getPaddingLeft();

        // j always equals i when used; getSpacing adds to i, so a nonzero result skips that many
        // following children.
        for (int i = 0, j = 0 + i * 1, num = getChildCount(); i < num; i++, j = 0 + i * 1) {
            final View child = getChildAt(j);
            if (child.getVisibility() != GONE) {
                final int childWidth = child.getMeasuredWidth();
                final int childHeight = child.getMeasuredHeight();
                final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) child.getLayoutParams();
                curTop += lp.leftMargin;
                layoutChild(child, curTop + getLeftMargin(child), curLeft, childWidth, childHeight);
                // Advancing by three quarters of the width makes neighbors overlap by a quarter; a
                // 40px child moves the next one 30px right.
                curTop += threeQuarters(childWidth) + lp.rightMargin;
                curTop += getRightMargin(child);
                i += getSpacing(child, j);
            }
        }
    }

    public boolean addAvatar(View child, int width) {
        boolean b;
        // A child is accepted while the total so far is within the container, even if it then runs
        // past it. While containerWidth is still 0, only the first avatar is accepted. The width
        // argument is in dp and is converted to pixels before it is added.
        if (usedWidth > containerWidth) {
            b = false;
        } else {
            usedWidth += dpToPx(width);
            super.addView(child);
            b = true;
        }

        return b;
    }

    private void layoutChild(View child, int top, int start, int width, int height) {
        child.layout(top, start, top + width, start + height);
    }

    int getLeftMargin(View child) {
        return 0;
    }

    int getRightMargin(View child) {
        return 0;
    }

    int threeQuarters(int width) {
        return width - (width >> 2);
    }

    int getSpacing(View child, int j) {
        return 0;
    }

    private int dpToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

}
