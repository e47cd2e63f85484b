package com.ralvodor.base;

/**
 * A view that shows its content, a loading state, a load failure or an empty state.
 */
public interface LoadStateView {

    /** true shows the loading state, false the content. */
    void showLoading(boolean loading);

    void showLoadFail();

    void showLoadEmpty();
}
