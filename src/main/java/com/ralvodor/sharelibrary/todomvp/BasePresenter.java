package com.ralvodor.sharelibrary.todomvp;

/**
 * A presenter its view starts once the view is ready.
 */
public interface BasePresenter {
    void start();
}
