package com.ralvodor.sharelibrary.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.sharelibrary.R;

/**
 * Screen layout that brings its own 50dp title bar (see {@link TitleBar}); the layout's own
 * children go under it and leave the top 50dp free for it. Attribute cusRightText shows the
 * right-most button (rightButton) with that text.
 */
public class CusRelativeLayoutOnlyTitle extends RelativeLayout {

    public View titleBar;
    public View backButton;
    public TextView backText;
    public TextView titleText;
    public TextView rightButton;
    /** The back button again, and the bar's right-side control (as text and as action). */
    public View backView;
    public View rightView;
    public View actionView;

    public CusRelativeLayoutOnlyTitle(Context context) {
        super(context);
        init(context, null);
    }

    public CusRelativeLayoutOnlyTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CusRelativeLayoutOnlyTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TitleBar bar = new TitleBar(context);
        bar.addTo(this);
        titleBar = bar.bar;
        backButton = bar.backButton;
        backText = bar.backText;
        titleText = bar.titleText;
        rightButton = bar.rightMostButton;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CusRelativeLayoutOnlyTitle);
        String right = a.getString(R.styleable.CusRelativeLayoutOnlyTitle_cusRightText);
        a.recycle();
        if (right != null) {
            rightButton.setText(right);
            rightButton.setVisibility(VISIBLE);
        }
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
