package com.ralvodor.v3.activity;

import android.view.View;

import com.ralvodor.activity.FrameBaseActivity;

/**
 * A screen made of cards. Each card binds its own views and clicks, so a subclass only loads its
 * layout and sets its cards up in findViewById.
 */
public abstract class BaseCardActivity extends FrameBaseActivity {

    @Override
    protected void setListener() {
    }

    @Override
    protected void processBiz() {
    }

    @Override
    public void onClick(View v) {
    }
}
