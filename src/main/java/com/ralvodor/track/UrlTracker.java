/*
 * Sends GET requests to tracking addresses on one shared, lazily built OkHttp client. It logs
 * failures and closes every response without reading it.
 */
package com.ralvodor.track;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Calls the tracking addresses of ad partners (impressions, clicks); the answer is ignored. */
public class UrlTracker {
    private static final String TAG = "UrlTracker";
    private static OkHttpClient client;

    /**
     * Synchronized so that concurrent first calls build only one client, with 10-second connect
     * and read timeouts.
     */
    private static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(10, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }

    /** Requests the address in the background. Addresses other than http(s) are ignored. */
    public static void report(Context context, final String url) {
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return;
        }
        Request request = new Request.Builder().url(url).get().build();
        client().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, "report failed: " + url, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // Closing the response hands its connection back to the client's pool; the body is
                // never read.
                response.close();
            }
        });
    }
}
