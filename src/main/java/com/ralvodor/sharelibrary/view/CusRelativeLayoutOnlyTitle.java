package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Screen layout that brings its own 50dp title bar (see {@link TitleBar}); the layout's own
 * children go under it and leave the top 50dp free for it.
 */
public class CusRelativeLayoutOnlyTitle extends RelativeLayout {

    public View titleBar;
    public View backButton;
    public TextView backText;
    public TextView titleText;
    /** The back button again, and the bar's right-side control (as text and as action). */
    public View backView;
    public View rightView;
    public View actionView;

    public CusRelativeLayoutOnlyTitle(Context context) {
        super(context);
        init(context);
    }

    public CusRelativeLayoutOnlyTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CusRelativeLayoutOnlyTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        TitleBar bar = new TitleBar(context);
        bar.addTo(this);
        titleBar = bar.bar;
        backButton = bar.backButton;
        backText = bar.backText;
        titleText = bar.titleText;
        backView = bar.backButton;
        rightView = bar.rightMostButton;
        actionView = bar.rightMostButton;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children from the layout are added after the bar; the bar is brought back on top.
        titleBar.bringToFront();
    }
}
