package com.ralvodor.sharelibrary.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Base of the library's screens: onCreate sets the layout, finds the views, binds the listeners
 * and then loads the data, in that order.
 */
public abstract class ModuleBaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout();
        findViews();
        bindListeners();
        initData();
    }

    /**
     * Window features and setContentView.
     */
    protected abstract void setLayout();

    protected abstract void findViews();

    protected abstract void bindListeners();

    protected abstract void initData();
}
