/*
 * Sends a silent request with no loading indicator and no default error handling. It turns the
 * reply into exactly one call on the view. Parsing and choosing are split so that an empty body,
 * malformed JSON, a server error code and missing content all end in onSplashImageEmpty. Both
 * callbacks report to the view stored at construction, so the view must stay able to handle the
 * result until the reply arrives.
 */
package com.ralvodor.module.splash;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralvodor.R;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.BootimgParseBean;

/**
 * Loads the splash data (R.string.parent_activityad_bootimg): a partner ad wins over the app's own picture;
 * with neither, or when the request fails, the view hears that there is nothing to show.
 */
public class SplashPresenterImpl implements SplashContract.SplashPresenter {
    private final SplashContract.SplashView view;

    public SplashPresenterImpl(Context context, SplashContract.SplashView view) {
        this.view = view;
    }

    @Override
    public void loadSplash() {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.setHandleError(false);
        HttpManager.getInstance().request(R.string.parent_activityad_bootimg, params, new HttpCallback2() {
            @Override
            public void onSuccess(int requestId, String response) {
                show(parse(response));
            }

            @Override
            public void onFailure(int requestId, Throwable error) {
                view.onSplashImageEmpty();
            }
        });
    }

    private static BootimgParseBean parse(String response) {
        // An empty body is treated like a failed request, not passed to Gson.
        if (TextUtils.isEmpty(response)) {
            return null;
        }
        try {
            return new Gson().fromJson(response, BootimgParseBean.class);
        } catch (JsonSyntaxException e) {
            // Malformed JSON gives null instead of an exception, and show then reports nothing to
            // display.
            return null;
        }
    }

    private void show(BootimgParseBean bean) {
        if (bean == null || bean.errcode != 0) {
            view.onSplashImageEmpty();
        } else if (bean.inmobi != null && !TextUtils.isEmpty(bean.inmobi.url)) {
            view.showInmobiSplashImage(bean.inmobi);
        } else if (bean.bootimg != null && !TextUtils.isEmpty(bean.bootimg.cover)) {
            view.showBeiliaoSplashImage(bean.bootimg);
        } else {
            view.onSplashImageEmpty();
        }
    }
}
