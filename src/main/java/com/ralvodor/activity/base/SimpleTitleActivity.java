package com.ralvodor.activity.base;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.FrameBaseActivity;

/**
 * A screen with the plain title bar of simple_title_bar (back, title, one action on the right). The
 * back button goes back, the action calls onAction. findViewById, setListener and processBiz may
 * be left to this class.
 */
public abstract class SimpleTitleActivity extends FrameBaseActivity {

    protected TextView titleView;
    protected TextView actionView;

    /** Binds the title bar; the title is the screen's "title" extra, else the given one. */
    protected void setupTitle(CharSequence title) {
        View back = findViewById(R.id.navi_bar_leftbtn);
        if (back != null) {
            back.setOnClickListener(this);
        }
        titleView = (TextView) findViewById(R.id.title_bar_center_text);
        actionView = (TextView) findViewById(R.id.btn_commit);
        if (actionView != null) {
            actionView.setOnClickListener(this);
            actionView.setVisibility(View.GONE);
        }
        String extraTitle = getIntent().getStringExtra("title");
        setTitleText(TextUtils.isEmpty(extraTitle) ? title : extraTitle);
    }

    protected void setupTitle(int titleRes) {
        setupTitle(getString(titleRes));
    }

    protected void setTitleText(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /** Shows the action on the right of the title bar. */
    protected void setAction(CharSequence text) {
        if (actionView != null) {
            actionView.setText(text);
            actionView.setVisibility(View.VISIBLE);
        }
    }

    protected void onAction() {
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processBiz() {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.navi_bar_leftbtn) {
            onBackPressed();
        } else if (id == R.id.btn_commit) {
            onAction();
        }
    }
}
