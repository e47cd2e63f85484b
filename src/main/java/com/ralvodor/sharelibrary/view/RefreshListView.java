package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView with pull-to-refresh and load-more (see {@link ListPullController}), and an optional
 * height range for a list that sizes to its rows inside a card.
 */
public class RefreshListView extends ListView {

    public interface RefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private ListPullController controller;
    private int minHeight = -1;
    private int maxHeight = -1;

    public RefreshListView(Context context) {
        super(context);
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        controller = new ListPullController(this);
        super.setOnScrollListener(controller);
    }

    public void setMyListViewListener(RefreshListener listener) {
        controller.setCallback(listener);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        if (controller == null) {
            super.setOnScrollListener(l);
        } else {
            controller.setScrollListener(l);
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        controller.setPullRefreshEnable(enable);
    }

    /**
     * Switches pull-to-refresh; when off, the refresh header takes no room at all.
     */
    public void setPullRefreshEnable_Gone(boolean enable) {
        controller.setPullRefreshEnableGone(enable);
    }

    public void setPullLoadEnable(boolean enable) {
        controller.setPullLoadEnable(enable);
    }

    /**
     * With auto-load, the next page is asked for as soon as scrolling stops at the end of the list.
     */
    public void setmEnableAutoLoad(boolean enable) {
        controller.setAutoLoad(enable);
    }

    /**
     * Shows the "no more" footer and stops loading more, or takes that back.
     */
    public void setNoMoreData(boolean noMoreData) {
        controller.setNoMoreData(noMoreData);
    }

    /** The load-more row the list ends with. */
    public View getListViewFooter() {
        return controller.getFooterView();
    }

    public void stopRefresh() {
        controller.stopRefresh();
    }

    public void stopLoadMore() {
        controller.stopLoadMore();
    }

    /**
     * Keeps the list's height between the two values in pixels; inside that range it is as tall as
     * its rows.
     */
    public void setHeightRange(int minHeight, int maxHeight) {
        this.minHeight = minHeight;
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST));
            int height = Math.max(minHeight, Math.min(getMeasuredHeight(), maxHeight));
            setMeasuredDimension(getMeasuredWidth(), height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return controller.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}
