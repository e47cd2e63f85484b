package com.ralvodor.homepage.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvodor.event.EventBus;

/**
 * A page of the main screen: initView builds it and hands its view to setContentView; it gets
 * the event bus's events while it exists, and is told when it shows (onVisible) or is hidden
 * (onInvisible) behind another tab.
 */
public abstract class BaseFragment extends Fragment {
    private FrameLayout content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = new FrameLayout(inflater.getContext());
        initView(savedInstanceState);
        return content;
    }

    protected void initView(Bundle savedInstanceState) {
    }

    protected void setContentView(View view) {
        content.removeAllViews();
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onInvisible();
        } else {
            onVisible();
        }
    }

    public void onVisible() {
    }

    public void onInvisible() {
    }

    @Override
    public void onDestroy() {
        EventBus.unregister(this);
        super.onDestroy();
    }
}
