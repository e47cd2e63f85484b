/*
 * Recycler view holder with the same four-state list display as the fragment base, but it hosts
 * the empty and failure layouts inside itemView. setEmptyLayout and setFailLayout replace any
 * earlier view and show the new one at once, while showState keeps at most one of list, loading,
 * failure or empty visible.
 */
package com.ralvodor.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.LoadingUtil;

import mvp.adapter.holder.RecyclerViewHolder;

/**
 * ListView is a type parameter; the stored value is cast to View whenever visibility changes, so
 * it must be a View or null.
 */
public class BaseListViewHolder<ListView> extends RecyclerViewHolder implements LoadStateView {

    protected ViewGroup container;
    protected ListView listView;
    protected View emptyView;

    protected View failView;

    public BaseListViewHolder(View itemView) {
        super(itemView);
    }

    public void setEmptyLayout(int resId ) {
        // itemView must be a ViewGroup or this cast throws; the container field used for the
        // loading indicator is a separate reference.
        ViewGroup container = (ViewGroup)this.itemView ;
        if(emptyView!=null) {
            container.removeView(emptyView);
        }
        emptyView =  LayoutInflater.from(getContext()).inflate(resId,null);
        if(container instanceof LinearLayout) {
            container.addView(emptyView);
        }else {
            container.addView(emptyView,0);
        }
        showLoadEmpty();
    }

    public void setFailLayout(int resId) {
        ViewGroup container = (ViewGroup)this.itemView;
        if(failView!=null) {
            container.removeView(failView);
        }
        failView = LayoutInflater.from(getContext()).inflate(resId,null);
        // Index 0 puts the new view first, beneath later children in stacking layouts, while a
        // LinearLayout appends it at the end.
        if(container instanceof LinearLayout) {
            container.addView(failView);
        }else {
            container.addView(failView,0);
        }
        showLoadFail();
    }



    private void setViewVisible(View view, boolean visible) {
        if (view == null) {
            return;
        }
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // 0 内容，1 加载中，2 出错，3 空
    private void showState(int state) {
        // Null views are skipped, so state changes work before any empty or failure layout exists.
        setViewVisible((View) listView, state == 0);
        if (container != null) {
            LoadingUtil.setLoading(container, state == 1);
        }
        setViewVisible(failView, state == 2);
        setViewVisible(emptyView, state == 3);
    }
    /**
     * 加载中。
     */
    @Override public void showLoading(boolean isRetry) {
        // false means content rather than "not yet loading": the list is shown and the indicator
        // cleared.
        showState(isRetry ? 1 : 0);
    }

    /**
     * 加载出错。
     */
    @Override public void showLoadFail() {
        showState(2);
    }

    public void setFailClickListener(View.OnClickListener listener) {
        if (failView == null) {
            return;
        }
        findClickTarget(failView).setOnClickListener(listener);
    }

    /**
     * The listener goes on R.id.button inside the failure view when present, otherwise on the
     * failure view, which is also made visible and clickable.
     */
    private static View findClickTarget(View failView) {
        failView.setVisibility(View.VISIBLE);
        failView.setClickable(true);
        View reloadButton = failView.findViewById(R.id.button);
        return reloadButton != null ? reloadButton : failView;
    }

    /**
     * 没有内容。
     */
    @Override
    public void showLoadEmpty() {
        showState(3);
    }

    /**
     * 获取主容器。
     */
    public ViewGroup getContainer() {
        return container;
    }

    /**
     * 获取空页面。
     */
    public View getEmptyView() {
        return emptyView;
    }

    /**
     * 获取错误页面。
     */
    public View getFailView() {
        return failView;
    }

    /**
     * 获取 ListView。
     */
    public ListView getListView() {
        return listView;
    }
}
