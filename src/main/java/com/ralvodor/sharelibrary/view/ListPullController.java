/*
 * Turns a ListView's touches into two gestures and keeps a header row and a footer row in step
 * with them. The list passes each touch to onTouchEvent first: a downward drag at the top of the
 * list grows the header's content height, and a release past the refresh height calls onRefresh;
 * an upward drag at the end adds to pulledUp, and a release past loadMoreDistance calls
 * onLoadMore. The flags refreshing, loading and noMoreData and the two enable switches are shared
 * by the touch, click and scroll paths. After each callback the owner calls stopRefresh or
 * stopLoadMore to clear its flag. Scroll events are passed on to the listener set with
 * setScrollListener.
 */
package com.ralvodor.sharelibrary.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

/**
 * Pull-to-refresh and load-more for a ListView: a header row that a drag down at the top of the
 * list opens, and a footer row that loads the next page when tapped, when the list is pulled up at
 * its end, or (with auto-load) when scrolling stops at the end. {@link RefreshListView} and
 * {@link XExpandableListView} hand their touches to it, and RefreshListView its scrolls.
 */
class ListPullController implements AbsListView.OnScrollListener {

    /**
     * Finger travel is divided by this before it reaches the header: a 90px drag opens the header
     * by 50px.
     */
    private static final float RESISTANCE = 1.8f;

    private final ListView list;
    private final LinearLayout headerView;
    private final LinearLayout headerContent;
    private final TextView headerHint;
    private final ProgressBar headerProgress;
    private final LinearLayout footerView;
    private final LinearLayout footerContent;
    private final TextView footerHint;
    private final ProgressBar footerProgress;
    /**
     * Header height a pull must exceed to start a refresh; at density 2 it is 120px, which takes
     * more than 216px of finger travel.
     */
    private final int refreshHeight;
    /**
     * Upward drag, summed over one gesture at the end of the list, that must be exceeded to load
     * more; 80px at density 2.
     */
    private final int loadMoreDistance;

    private RefreshListView.RefreshListener callback;
    private AbsListView.OnScrollListener scrollListener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean autoLoad;
    private boolean noMoreData;
    private boolean refreshing;
    private boolean loading;
    /**
     * -1 means there is no last position; it is set on release, so the next gesture starts with a
     * move of zero even if its down never arrives here.
     */
    private float lastY = -1;
    /**
     * Upward travel summed while the last row is showing; reset on each down and each release.
     */
    private float pulledUp;
    /**
     * True once a move in this gesture has gone to the header; it decides what the release does
     * and whether the list gets a cancel.
     */
    private boolean pulling;
    private ValueAnimator headerAnimator;

    ListPullController(ListView list) {
        this.list = list;
        Context context = list.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        refreshHeight = (int) (60 * density);
        loadMoreDistance = (int) (40 * density);

        headerView = new LinearLayout(context);
        headerView.setOrientation(LinearLayout.VERTICAL);
        headerContent = new LinearLayout(context);
        headerContent.setOrientation(LinearLayout.HORIZONTAL);
        headerContent.setGravity(Gravity.CENTER);
        headerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        headerHint = newHint(context);
        headerContent.addView(headerProgress);
        headerContent.addView(headerHint);
        // The content starts 0px tall, so the header row shows nothing until a pull sets its
        // height; that height is the only record of how far the header is open.
        headerView.addView(headerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        // The footer row stays in the list; only its content is hidden, since a ListView keeps
        // room for a row whose own root is gone.
        footerView = new LinearLayout(context);
        footerContent = new LinearLayout(context);
        footerContent.setOrientation(LinearLayout.HORIZONTAL);
        footerContent.setGravity(Gravity.CENTER);
        footerContent.setMinimumHeight((int) (44 * density));
        footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        footerHint = newHint(context);
        footerContent.addView(footerProgress);
        footerContent.addView(footerHint);
        footerView.addView(footerContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        footerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });

        // Both rows are added as not selectable and both count in getCount, so the last position
        // is the footer row.
        list.addHeaderView(headerView, null, false);
        list.addFooterView(footerView, null, false);
        showHeaderState();
        showFooterState();
    }

    /** The load-more row at the end of the list. */
    View getFooterView() {
        return footerView;
    }

    private static TextView newHint(Context context) {
        TextView hint = new TextView(context);
        hint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        hint.setTextColor(0xFF999999);
        int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
        hint.setPadding(padding, 0, padding, 0);
        return hint;
    }

    void setCallback(RefreshListView.RefreshListener callback) {
        this.callback = callback;
    }

    void setScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // INVISIBLE keeps the content in place; its height is set to 0 below without animation,
        // and a running refresh is dropped.
        headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
        if (!enable) {
            refreshing = false;
            setHeaderHeight(0);
        }
    }

    /**
     * Like setPullRefreshEnable, but a switched-off header takes no room at all.
     */
    void setPullRefreshEnableGone(boolean enable) {
        setPullRefreshEnable(enable);
        headerView.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            loading = false;
        }
        showFooterState();
    }

    void setAutoLoad(boolean autoLoad) {
        this.autoLoad = autoLoad;
    }

    void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        if (noMoreData) {
            loading = false;
        }
        showFooterState();
    }

    void stopRefresh() {
        // Also closes a header left open without a refresh running; when neither holds, nothing
        // changes.
        if (refreshing || headerContent.getLayoutParams().height > 0) {
            refreshing = false;
            animateHeaderTo(0);
            showHeaderState();
        }
    }

    void stopLoadMore() {
        loading = false;
        showFooterState();
    }

    /**
     * The list hands its touches here first: returns true when they belong to a pull of the header,
     * so the list must not scroll.
     */
    boolean onTouchEvent(MotionEvent ev) {
        // A gesture whose down was not seen here takes its first position from this event.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                pulledUp = 0;
                pulling = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int visible = headerContent.getLayoutParams().height;
                // A pull needs refresh switched on, no refresh running, the header row at the top
                // edge of the list, and either a downward move or a header already open; once
                // open, upward moves shrink it again.
                if (pullRefreshEnable && !refreshing && list.getFirstVisiblePosition() == 0
                        && headerView.getTop() >= 0 && (visible > 0 || dy > 0)) {
                    // For example, a header open 40px and an 18px move down give 50px; negative
                    // results are clamped to 0 in setHeaderHeight.
                    setHeaderHeight((int) (visible + dy / RESISTANCE));
                    showHeaderState();
                    // Keeps the list pinned at its first row while the header grows, so the drag
                    // does not scroll the rows as well.
                    list.setSelection(0);
                    pulling = true;
                    return true;
                }
                // Only upward moves made while the last position, the footer row, is showing count
                // toward load more.
                if (dy < 0 && list.getLastVisiblePosition() == list.getCount() - 1) {
                    pulledUp -= dy;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastY = -1;
                boolean wasPulling = pulling;
                pulling = false;
                if (wasPulling) {
                    // A release past the refresh height starts a refresh, which leaves the header
                    // open at that height; a shorter pull springs back to 0.
                    if (pullRefreshEnable && !refreshing && headerContent.getLayoutParams().height > refreshHeight) {
                        startRefresh();
                    } else if (!refreshing) {
                        animateHeaderTo(0);
                    }
                }
                // Checked on every release, so one gesture can end a header pull and also ask for
                // more; startLoadMore decides whether it runs.
                if (pulledUp > loadMoreDistance) {
                    startLoadMore();
                }
                pulledUp = 0;
                if (wasPulling) {
                    // The list saw the start of this gesture: it is cancelled so no row is clicked
                    // (the cancel comes back through here, and is no pull).
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    list.onTouchEvent(cancel);
                    cancel.recycle();
                }
                return wasPulling;
            default:
                return false;
        }
    }

    private void startRefresh() {
        refreshing = true;
        showHeaderState();
        animateHeaderTo(refreshHeight);
        if (callback != null) {
            callback.onRefresh();
        }
    }

    private void startLoadMore() {
        // A tap, a pull and auto-load can all trigger this, but onLoadMore is called once until
        // stopLoadMore or setNoMoreData clears loading; no load starts during a refresh.
        if (!pullLoadEnable || noMoreData || loading || refreshing) {
            return;
        }
        loading = true;
        showFooterState();
        if (callback != null) {
            callback.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) headerContent.getLayoutParams();
        lp.height = Math.max(0, height);
        headerContent.setLayoutParams(lp);
    }

    private void animateHeaderTo(int height) {
        if (headerAnimator != null) {
            // A new target replaces any running animation, so two animators never set the height
            // in turn.
            headerAnimator.cancel();
        }
        // Runs from the current height over 200ms; for example, after a release at 150px,
        // startRefresh slides the header to refreshHeight, and stopRefresh later slides it to 0.
        headerAnimator = ValueAnimator.ofInt(headerContent.getLayoutParams().height, height).setDuration(200);
        headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderHeight((Integer) animation.getAnimatedValue());
            }
        });
        headerAnimator.start();
    }

    private void showHeaderState() {
        // Refreshing is checked before the height, so the header says loading even while its
        // animation passes the refresh height.
        if (refreshing) {
            headerHint.setText(R.string.my_listview_header_hint_loading);
            headerProgress.setVisibility(View.VISIBLE);
        } else if (headerContent.getLayoutParams().height > refreshHeight) {
            headerHint.setText(R.string.my_listview_header_hint_ready);
            headerProgress.setVisibility(View.GONE);
        } else {
            headerHint.setText(R.string.my_listview_header_hint_normal);
            headerProgress.setVisibility(View.GONE);
        }
    }

    private void showFooterState() {
        // The no-more text is checked first, so it still shows when pullLoadEnable is false.
        if (noMoreData) {
            footerHint.setText(R.string.listnomore);
            footerProgress.setVisibility(View.GONE);
            footerContent.setVisibility(View.VISIBLE);
        } else if (!pullLoadEnable) {
            footerContent.setVisibility(View.GONE);
        } else {
            footerContent.setVisibility(View.VISIBLE);
            footerHint.setText(loading ? R.string.my_listview_footer_hint_loading : R.string.my_listview_footer_hint_normal);
            footerProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Auto-load fires when a scroll comes to rest with the footer row as the last visible
        // position.
        if (scrollState == SCROLL_STATE_IDLE && autoLoad
                && view.getLastVisiblePosition() == view.getCount() - 1) {
            startLoadMore();
        }
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
