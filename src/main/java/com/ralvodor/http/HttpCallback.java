package com.ralvodor.http;

/**
 * Result of one request, delivered on the main thread. Every method gets the request id: the
 * R.string id of the endpoint that was called.
 */
public interface HttpCallback {

    /**
     * The server answered (HTTP 2xx); response is the body, whose errcode the caller checks.
     */
    void onSuccess(int requestId, String response);

    /**
     * No answer: the network failed, or the server answered with an HTTP error status.
     */
    void onFailure(int requestId, Throwable error);

    /**
     * Transfer progress, 0 to 100.
     */
    void onProgress(int requestId, float percent);

    /**
     * The request was canceled before it finished.
     */
    void onCancel(int requestId);
}
