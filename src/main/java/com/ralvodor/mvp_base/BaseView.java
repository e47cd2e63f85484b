package com.ralvodor.mvp_base;

/** What every presenter's view does while its data loads. */
public interface BaseView {
    void showLoadingView();

    void stopLoadingView();

    /** Offers a retry after a failed load. */
    void setReTryView();
}
