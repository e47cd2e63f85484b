// Stand-in for okhttputils' RequestCall: runs a built request on okhttp3 and hands the answer to
// a callback on the main thread. b(callback) is the name the app calls for running it.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;
    private final String error;

    public RequestCall(Request request, String error) {
        this.request = request;
        this.error = error;
    }

    /** Runs the request in the background; the callback hears the result on the main thread. */
    public <T> void b(final Callback<T> callback) {
        final int id = 0;
        if (request == null) {
            fail(callback, null, new IOException(error), id);
            return;
        }
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback, call, e, id);
            }

            @Override
            public void onResponse(final Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        fail(callback, call, new IOException("HTTP " + response.code()), id);
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, id);
                    OkHttpUtils.runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, id);
                        }
                    });
                } catch (Exception e) {
                    fail(callback, call, e, id);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <T> void fail(final Callback<T> callback, final Call call, final Exception e, final int id) {
        OkHttpUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }
}
