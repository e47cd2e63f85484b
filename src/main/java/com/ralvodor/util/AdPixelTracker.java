package com.ralvodor.util;

import android.content.Context;
import android.text.TextUtils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

/**
 * The third-party (万流客) ad network: asks it for the ad of an ad position, and fires its
 * show and click pixels (plain GETs whose answers are not read).
 */
public class AdPixelTracker {

    /** Meta-data key of the ad network's request address. */
    private static final String AD_SERVER_KEY = "AD_WLK_SERVER";

    /**
     * Asks for the ad of the position adId; nothing is asked when the position or the ad network
     * is not configured.
     */
    public static void requestAd(Context context, String adId, StringCallback callback) {
        String server = ConfigUtil.getMetaData(context, AD_SERVER_KEY);
        if (TextUtils.isEmpty(adId) || TextUtils.isEmpty(server)) {
            return;
        }
        OkHttpUtils.g().url(server).a("adid", adId).build().b(callback);
    }

    public static void report(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        OkHttpUtils.g().url(url).build().b(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.debug("AdPixelTracker", "pixel failed: " + e);
            }

            @Override
            public void onResponse(String response, int id) {
            }
        });
    }
}
