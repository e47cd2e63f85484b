/*
 * Base fragment that switches between a list, a loading indicator, a failure view and an empty
 * view, with showState keeping at most one of them visible. setEmptyLayout and setFailLayout
 * inflate those layouts into the root view and show them at once, and setFailClickListener then
 * wires the retry tap. Empty initView, initListener and onClick implementations let subclasses
 * override only what they need.
 */
package com.ralvodor.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvodor.sharelibrary.R;
import com.ralvodor.util.LoadingUtil;

/**
 * ListView is a type parameter, not the Android widget; showState casts the stored value to View,
 * so it must hold a View or be null.
 */
public abstract class BaseListFragment<ListView> extends FrameBaseFragment implements LoadStateView {

    /**
     * Target of the loading indicator in showState; while it is null, the loading state only hides
     * the other views.
     */
    protected ViewGroup container;
    protected ListView listView;
    protected View emptyView;

    protected View failView;

    private CharSequence title;

    /**
     * 设置标题。
     */
    public BaseListFragment setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    /**
     * 获取标题。
     */
    public CharSequence getTitle() {
        return title;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initListener() {
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * rootView must be a ViewGroup, so call this after onCreateView; the local container is
     * rootView, not the container field, and the previous empty view is removed first so repeated
     * calls do not stack copies.
     */
    public void setEmptyLayout(int resId ) {
        ViewGroup container = (ViewGroup)this.rootView ;
        if(emptyView!=null) {
            container.removeView(emptyView);
        }
        emptyView =  LayoutInflater.from(getContext()).inflate(resId,null);
        // A LinearLayout gets the view appended after its existing children; other containers get
        // it at index 0, where it is drawn beneath later children.
        if(container instanceof LinearLayout) {
            container.addView(emptyView);
        }else {
            container.addView(emptyView,0);
        }
        showLoadEmpty();
    }

    public void setFailLayout(int resId) {
        ViewGroup container = (ViewGroup)this.rootView;
        if(failView!=null) {
            container.removeView(failView);
        }
        failView = LayoutInflater.from(getContext()).inflate(resId,null);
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
        // Every call sets each view's visibility; for example, showState(3) hides the list and the
        // failure view, clears loading when container is set, and shows the empty view.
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
        // isRetry true shows the loading indicator (state 1); false shows the list content (state
        // 0) instead.
        showState(isRetry ? 1 : 0);
    }

    /**
     * 加载出错。
     */
    @Override public void showLoadFail() {
        showState(2);
    }

    public void setFailClickListener(View.OnClickListener listener) {
        // This does nothing until setFailLayout has created failView.
        if (failView == null) {
            return;
        }
        findClickTarget(failView).setOnClickListener(listener);
    }

    private static View findClickTarget(View failView) {
        // Forces the failure view to be visible and clickable, then returns its R.id.button child
        // if one exists, or else the whole failure view, as the tap target.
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
