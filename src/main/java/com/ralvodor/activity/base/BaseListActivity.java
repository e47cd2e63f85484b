package com.ralvodor.activity.base;

import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.util.LoadingUtil;

/**
 * A screen showing one list with its loading, failed and empty states. The subclass finds the
 * views in loadLayout (the type parameter is the list's class).
 */
public abstract class BaseListActivity<L> extends FrameBaseActivity {

    protected L listView;
    protected View emptyView;
    protected ViewGroup container;
    protected View failView;

    @Override
    protected void findViewById() {
    }

    // 0 content, 1 loading, 2 failed, 3 empty
    private void showState(int state) {
        setVisible((View) listView, state == 0);
        LoadingUtil.setLoading(container, state == 1);
        setVisible(failView, state == 2);
        setVisible(emptyView, state == 3);
    }

    private static void setVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void showLoading(boolean loading) {
        showState(loading ? 1 : 0);
    }

    /** Shows the failed state; a tap on it calls retry. */
    public void showLoadFail(View.OnClickListener retry) {
        showState(2);
        if (failView != null) {
            failView.setOnClickListener(retry);
        }
    }

    public void showLoadEmpty() {
        showState(3);
    }
}
