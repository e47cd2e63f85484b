package com.ralvodor.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Wraps an activity's content so that dragging it from the left edge to the right closes the
 * activity. A drag released past a third of the width (or flung right) slides the content out and
 * then calls the {@link SwipeCallback}, or finishes the activity when none is set.
 */
public class SwipeBackLayout extends FrameLayout {

    public interface SwipeCallback {
        void onSwipeBack();
    }

    private static final float FINISH_FRACTION = 1f / 3f;
    private static final int EDGE_SIZE_DP = 24;

    private Activity activity;
    private View contentView;
    private ViewDragHelper dragHelper;
    private SwipeCallback swipeCallback;
    private boolean canSwipeFinish = true;
    private int contentLeft;
    private boolean finishing;

    public SwipeBackLayout(Context context) {
        super(context);
        init();
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Sets up the edge drag. Calling it again keeps the existing setup.
     */
    public void init() {
        if (dragHelper != null) {
            return;
        }
        dragHelper = ViewDragHelper.create(this, 1.0f, new DragCallback());
        dragHelper.setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT);
        float density = getResources().getDisplayMetrics().density;
        dragHelper.setMinVelocity(400 * density);
    }

    /**
     * Moves the activity's content into this layout, which then takes its place in the window.
     */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        if (decorChild == null || decorChild == this) {
            return;
        }
        decor.removeView(decorChild);
        addView(decorChild, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        contentView = decorChild;
        decor.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * @param canSwipeFinish false turns the swipe off, for screens whose content scrolls sideways
     */
    public void setCanSwipeFinish(boolean canSwipeFinish) {
        this.canSwipeFinish = canSwipeFinish;
    }

    public boolean isCanSwipeFinish() {
        return canSwipeFinish;
    }

    public void setSwipeCallback(SwipeCallback swipeCallback) {
        this.swipeCallback = swipeCallback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canSwipeFinish || contentView == null || finishing) {
            return super.onInterceptTouchEvent(ev);
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (RuntimeException e) {
            // Pointer bookkeeping can break on multi-touch; the gesture is simply not taken.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canSwipeFinish || contentView == null || finishing) {
            return super.onTouchEvent(event);
        }
        try {
            dragHelper.processTouchEvent(event);
        } catch (RuntimeException e) {
            return false;
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (contentView != null && contentLeft != 0) {
            // A layout pass during a drag keeps the content where the finger put it.
            contentView.offsetLeftAndRight(contentLeft - contentView.getLeft());
        }
    }

    @Override
    public void computeScroll() {
        if (dragHelper != null && dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private void onSwipedOut() {
        finishing = true;
        if (swipeCallback != null) {
            swipeCallback.onSwipeBack();
        } else if (activity != null) {
            activity.finish();
            activity.overridePendingTransition(0, 0);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == contentView && dragHelper.isEdgeTouched(ViewDragHelper.EDGE_LEFT, pointerId);
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            if (contentView != null) {
                dragHelper.captureChildView(contentView, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(0, Math.min(left, getWidth()));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            if (left >= getWidth() && !finishing) {
                onSwipedOut();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean out = xvel > dragHelper.getMinVelocity()
                    || (xvel >= 0 && releasedChild.getLeft() > getWidth() * FINISH_FRACTION);
            dragHelper.settleCapturedViewAt(out ? getWidth() : 0, 0);
            invalidate();
        }
    }
}
