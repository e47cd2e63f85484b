package com.ralvodor.activity.base;

import android.view.View;

import com.ralvodor.R;
import com.ralvodor.activity.FrameBaseActivity;

/**
 * Base screen for a view/presenter pair built in loadLayout: the view object finds its own views
 * and the presenter wires the listeners, so the screen itself has none to find or wire. Clicks
 * that reach the screen itself are those of a back button, which go back.
 */
public abstract class FrameMvpActivity extends FrameBaseActivity {

    @Override
    protected void findViewById() {
        // The view object of the subclass looks up its views when it is built in loadLayout.
    }

    @Override
    protected void setListener() {
        // The presenter of the subclass wires the listeners when it is built in loadLayout.
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_back || id == R.id.navi_bar_leftbtn) {
            onBackPressed();
        }
    }
}
