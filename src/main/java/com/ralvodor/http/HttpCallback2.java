/*
 * Gives each HttpCallback method an empty body except onFailure, which logs the request id and the
 * error; subclasses override only the callbacks they need.
 */
package com.ralvodor.http;

import com.ralvodor.util.LogUtil;

/**
 * HttpCallback with every method optional: override the ones needed.
 */
public class HttpCallback2 implements HttpCallback {

    @Override
    public void onSuccess(int requestId, String response) {
    }

    @Override
    public void onFailure(int requestId, Throwable error) {
        LogUtil.warn("HttpCallback", "request " + requestId + " failed: " + error);
    }

    @Override
    public void onProgress(int requestId, float percent) {
    }

    @Override
    public void onCancel(int requestId) {
    }
}
