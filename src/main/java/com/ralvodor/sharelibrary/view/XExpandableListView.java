/*
 * Gives an ExpandableListView the same pull-to-refresh and load-more as RefreshListView by routing
 * its touches through a ListPullController; the setters pass straight on to that controller.
 */
package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * ExpandableListView with pull-to-refresh and load-more (see {@link ListPullController}).
 */
public class XExpandableListView extends ExpandableListView {

    /** The same callbacks as {@link RefreshListView.RefreshListener}. */
    public interface ListViewListener extends RefreshListView.RefreshListener {
    }

    /**
     * Field initializers run after the super constructor, so the controller adds its header and
     * footer rows during construction.
     */
    private final ListPullController controller = new ListPullController(this);

    public XExpandableListView(Context context) {
        super(context);
    }

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XExpandableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMyListViewListener(ListViewListener listener) {
        // ListViewListener extends RefreshListener, so the listener is stored as it is.
        controller.setCallback(listener);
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
        // The ExpandableListView sees the touch only when the controller does not claim it as a
        // header pull.
        return controller.onTouchEvent(ev) || super.onTouchEvent(ev);
    }
}
