package com.ralvodor.sharelibrary.base;

/**
 * The result of an asynchronous request made for a caller.
 *
 * @param <T> what a success carries (Void when nothing)
 */
public interface ReplyCallback<T> {

    void onSuccess(T result);

    /**
     * @param code    the request's id, or an error code
     * @param message what went wrong
     */
    void onFailure(int code, String message);
}
