package com.ralvodor.module.setting.presenter;

import android.app.Activity;
import android.content.Context;

/**
 * A presenter working for one screen: activity is the screen (the context it was made with must
 * be an Activity), pageName the same screen as the context events and files are recorded under.
 */
public class BasePresenter {

    protected final Activity activity;
    protected final Context pageName;

    public BasePresenter(Context context) {
        this.activity = (Activity) context;
        this.pageName = context;
    }

    protected String getStringRes(int resId) {
        return activity.getString(resId);
    }
}
