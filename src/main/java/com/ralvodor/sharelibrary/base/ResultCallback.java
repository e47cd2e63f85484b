package com.ralvodor.sharelibrary.base;

/**
 * Receives the result of a load; told on the main thread.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
