package com.ralvodor.http;

import android.app.Activity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The parameters of one request and how it is sent. After HttpManager sends it, it also holds the
 * endpoint, url and callback, so the same object can be sent again (the retry dialog does).
 */
public class RequestParams {

    private static boolean debug;

    /** The full address, set when the request is sent. */
    public String url;

    int requestId;
    String method = "POST";
    HttpCallback callback;

    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
    private final LinkedHashMap<String, File> files = new LinkedHashMap<String, File>();
    private boolean checkLogin = true;
    private boolean showLoading = true;
    private boolean handleError;
    private boolean useCache;
    private WeakReference<Activity> activity;

    public RequestParams() {
    }

    /**
     * @param checkLogin see setCheckLogin
     */
    public RequestParams(boolean checkLogin) {
        this.checkLogin = checkLogin;
    }

    /**
     * Adds a parameter as text; a null value is left out.
     */
    public RequestParams put(String key, Object value) {
        if (key != null && value != null) {
            params.put(key, String.valueOf(value));
        }
        return this;
    }

    /**
     * Adds a file; a request with files is sent as multipart form data.
     */
    public RequestParams put(String key, File file) {
        if (key != null && file != null) {
            files.put(key, file);
        }
        return this;
    }

    Map<String, String> getParams() {
        return Collections.unmodifiableMap(params);
    }

    Map<String, File> getFiles() {
        return Collections.unmodifiableMap(files);
    }

    /**
     * Whether params are written to the log when requests are sent.
     */
    public void setDebug(boolean debug) {
        RequestParams.debug = debug;
    }

    static boolean isDebug() {
        return debug;
    }

    /**
     * true (the default): the request needs the signed-in user, so an answer with errcode 1004
     * (token invalid) signs the user out to the login screen. false for requests made without a
     * sign-in (signing in, ads, likes that must not sign out).
     */
    public void setCheckLogin(boolean checkLogin) {
        this.checkLogin = checkLogin;
    }

    boolean isCheckLogin() {
        return checkLogin;
    }

    /**
     * Whether a loading dialog is shown while the request runs. The dialog needs an activity:
     * see setShowLoading(Activity, boolean).
     */
    public void setShowLoading(boolean showLoading) {
        this.showLoading = showLoading;
    }

    /**
     * The activity that shows the loading dialog (and, on a network failure, the retry dialog).
     */
    public void setShowLoading(Activity activity, boolean showLoading) {
        this.activity = activity == null ? null : new WeakReference<Activity>(activity);
        this.showLoading = showLoading;
    }

    boolean isShowLoading() {
        return showLoading;
    }

    Activity getActivity() {
        return activity == null ? null : activity.get();
    }

    /**
     * Whether the app's general error handling (a message, or sign-out on errcode 1004) runs when
     * the answer carries an error code. Off by default.
     */
    public void setHandleError(boolean handleError) {
        this.handleError = handleError;
    }

    public boolean needHandleError() {
        return handleError;
    }

    /**
     * Whether the answer is kept, and given back instead of a failure when the network fails later.
     */
    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    boolean isUseCache() {
        return useCache;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        for (Map.Entry<String, File> entry : files.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append("=@").append(entry.getValue().getName());
        }
        return sb.toString();
    }
}
