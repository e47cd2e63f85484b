package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * ExpandableListView with pull-to-refresh and load-more (see {@link ListPullController}).
 */
public class XExpandableListView extends ExpandableListView {

    public interface ListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private ListPullController controller;

    public XExpandableListView(Context context) {
        super(context);
        init();
    }

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        controller = new ListPullController(this);
        super.setOnScrollListener(controller);
    }

    public void setMyListViewListener(final ListViewListener listener) {
        controller.setCallback(listener == null ? null : new ListPullController.Callback() {
            @Override
            public void onRefresh() {
                listener.onRefresh();
            }

            @Override
            public void onLoadMore() {
                listener.onLoadMore();
            }
        });
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        if (controller == null) {
            super.setOnScrollListener(l);
        } else {
            controller.setScrollListener(l);
        }
    }



    public void setPullLoadEnable(boolean enable) {
        controller.setPullLoadEnable(enable);
    }


    /**
     * Shows the "no more" footer and stops loading more, or takes that back.
     */
    public void setNoMoreData(boolean noMoreData) {
        controller.setNoMoreData(noMoreData);
    }

    public void stopRefresh() {
        controller.stopRefresh();
    }

    public void stopLoadMore() {
        controller.stopLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean pulled = controller.onTouchEvent(ev);
        if (pulled) {
            if (ev.getActionMasked() != MotionEvent.ACTION_MOVE) {
                // The list saw the start of this gesture: it is cancelled so no row is clicked.
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.onTouchEvent(cancel);
                cancel.recycle();
            }
            return true;
        }
        return super.onTouchEvent(ev);
    }
}
