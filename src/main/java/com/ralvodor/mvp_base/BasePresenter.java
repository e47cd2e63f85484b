package com.ralvodor.mvp_base;

/**
 * Presenter bound to one view. The view is attached when its screen is created and detached when
 * it is destroyed, so callbacks that arrive later find {@link #view} null.
 */
public class BasePresenter<V> {

    protected V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }
}
