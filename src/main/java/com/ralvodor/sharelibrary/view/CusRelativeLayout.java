package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.skinchange.SkinManager;

/**
 * Screen layout with its own 50dp title bar (see {@link TitleBar}), a {@link RefreshListView}
 * under it, a loading spinner and a "load failed, tap to retry" view. Children from the layout
 * file are kept and sit under the title bar.
 */
public class CusRelativeLayout extends RelativeLayout {

    public interface RetryListener {
        void onRetry();
    }

    /**
     * A retry listener for a page that may already show content: then the content stays and
     * onNetworkError is told instead of the failure view being shown.
     */
    public interface StateCallback extends RetryListener {
        boolean hasContent();

        void onNetworkError();
    }

    public View titleBar;
    public View backButton;
    public TextView leftTextView;
    public TextView titleView;
    public TextView rightMostButton;
    /** The right-most button's text; the same view as {@link #rightMostButton}. */
    public TextView rightTextView;
    public RefreshListView listView;
    /** The same view as {@link #listView}. */
    public RefreshListView refreshListView;

    private ProgressBar loadingView;
    private TextView retryView;
    private RetryListener retryListener;

    public CusRelativeLayout(Context context) {
        super(context);
        init(context);
    }

    public CusRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        showTitleBar(context, attrs);
    }

    public CusRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        showTitleBar(context, attrs);
    }

    /** A layout can leave the title bar out (showTitleBar="false"), e.g. a page inside a tab. */
    private void showTitleBar(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CusRelativeLayout);
        titleBar.setVisibility(a.getBoolean(R.styleable.CusRelativeLayout_showTitleBar, true) ? VISIBLE : GONE);
        a.recycle();
    }

    private void init(Context context) {
        TitleBar bar = new TitleBar(context);

        listView = new RefreshListView(context);
        refreshListView = listView;
        listView.setId(R.id.listview);
        listView.setDivider(null);
        listView.setCacheColorHint(0);
        LayoutParams listParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listParams.addRule(BELOW, R.id.rel_title_bar);
        addView(listView, listParams);

        bar.addTo(this);
        titleBar = bar.bar;
        backButton = bar.backButton;
        leftTextView = bar.backText;
        titleView = bar.titleText;
        rightMostButton = bar.rightMostButton;
        rightTextView = bar.rightMostButton;

        loadingView = new ProgressBar(context);
        loadingView.setId(R.id.mLoadView);
        loadingView.setVisibility(GONE);
        LayoutParams loadingParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        loadingParams.addRule(CENTER_IN_PARENT);
        addView(loadingView, loadingParams);

        retryView = new TextView(context);
        retryView.setGravity(Gravity.CENTER);
        retryView.setTextColor(0xFF999999);
        retryView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        retryView.setText(context.getString(R.string.bm_load_fail_tip) + "\n" + context.getString(R.string.dialogutil_btn_retry));
        retryView.setVisibility(GONE);
        retryView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                retryView.setVisibility(GONE);
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
        LayoutParams retryParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        retryParams.addRule(BELOW, R.id.rel_title_bar);
        addView(retryView, retryParams);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children from the layout come after the built-in views; the bar and the state views are
        // brought back on top of them.
        titleBar.bringToFront();
        retryView.bringToFront();
        loadingView.bringToFront();
    }

    public void showLoading() {
        retryView.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(GONE);
    }

    public void showContent() {
        retryView.setVisibility(GONE);
        listView.setVisibility(VISIBLE);
    }

    public void hideContent() {
        listView.setVisibility(INVISIBLE);
    }

    /**
     * Shows the failure view over the list; a tap on it hides it and calls the listener. A
     * StateCallback whose page has content keeps it and is told of the network error instead.
     */
    public void showRetry(RetryListener listener) {
        if (listener instanceof StateCallback && ((StateCallback) listener).hasContent()) {
            loadingView.setVisibility(GONE);
            ((StateCallback) listener).onNetworkError();
            return;
        }
        this.retryListener = listener;
        loadingView.setVisibility(GONE);
        retryView.setVisibility(VISIBLE);
    }

    /** The plain title bar: white, with a dark title. */
    public void resetAppearance() {
        titleBar.setBackgroundColor(0xFFFFFFFF);
        titleView.setTextColor(0xFF333333);
    }

    /** The title bar in the skin of the kindergarten in use, with a white title. */
    public void refreshAppearance() {
        titleBar.setBackgroundColor(SkinManager.getSkinColor(getContext()));
        titleView.setTextColor(0xFFFFFFFF);
    }
}
