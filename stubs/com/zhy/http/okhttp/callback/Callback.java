// Stand-in for okhttputils' Callback: turns an okhttp3 answer into a value (in the background)
// and hears the result and the download progress (on the main thread).
package com.zhy.http.okhttp.callback;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Reads the answer; runs on a background thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);

    /** Download progress from 0 to 1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }

    /** Reports progress from parseNetworkResponse to inProgress on the main thread. */
    protected void postProgress(final float progress, final long total, final int id) {
        OkHttpUtils.runOnMain(new Runnable() {
            @Override
            public void run() {
                inProgress(progress, total, id);
            }
        });
    }
}
