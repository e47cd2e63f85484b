/*
 * Sends API requests through one shared okhttp client and hands the results back on the main
 * thread. send fills a RequestParams with the request id, callback, method and resolved URL.
 * execute then merges the common params, the stored openid and token, and the request's own
 * params, builds a form, multipart or GET request, and enqueues it. Answers pass through
 * deliverSuccess or deliverFailure, which dismiss the loading dialog, store or replay cached
 * bodies, report errors to the error listener and call the callback. download streams a URL to a
 * file on the same client, and init supplies the context used to read endpoint paths.
 */
package com.ralvodor.http;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.LogUtil;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import base.app.util.SharedPrefs;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends the app's API requests with okhttp. An endpoint is an R.string id whose value is the path
 * under the server address (ConfigUtil.getServerUrl); that id is also the request id handed back
 * to the callback. Every request carries the common params (addParam) and the signed-in user's
 * openid and token. Callbacks run on the main thread.
 */
public class HttpManager {

    /** errcode of an answer to a request whose token is no longer valid. */
    public static final int ERR_TOKEN_INVALID = 1004;

    /**
     * Makes the loading dialog, and the retry dialog shown when a request with a loading dialog
     * fails.
     */
    public interface LoadingDialogProvider {
        /**
         * Gets the activity and the request; a null result means no dialog is shown. The same
         * interface serves both the loading provider and the retry provider.
         */
        Dialog createDialog(Activity context, RequestParams requestParams);
    }

    /**
     * Told of every answer that carries a non-zero errcode (error is the body), every HTTP error
     * status (the body) and every network failure (the exception text).
     */
    public interface ResponseErrorListener {
        /**
         * For errcode answers it is called on the main thread after the callback; for failures it
         * is called before the callback. It is not called for canceled requests or for failures
         * answered from the cache.
         */
        void onError(RequestParams requestParams, String error);
    }

    /**
     * Created lazily by getInstance under the class lock; every caller shares the one client,
     * cache and set of common params.
     */
    private static HttpManager instance;

    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, String> commonParams = new LinkedHashMap<String, String>();
    /**
     * Holds up to 64 answer bodies of requests marked useCache, keyed by method, URL and sorted
     * params; the least recently used entries are evicted first.
     */
    private final LruCache<String, String> cache = new LruCache<String, String>(64);
    private Context context;
    private boolean debug;
    private String userAgent;
    private LoadingDialogProvider loadingDialogProvider;
    private LoadingDialogProvider retryDialogProvider;
    private ResponseErrorListener responseErrorListener;

    private HttpManager() {
        // Connect, read and write timeouts of 15, 30 and 60 seconds apply to every request and
        // download, since both use this client.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
    }

    public static synchronized HttpManager getInstance() {
        if (instance == null) {
            instance = new HttpManager();
        }
        return instance;
    }

    /**
     * @param debug whether requests and answers are written to the log
     */
    public void init(Context context, boolean debug) {
        // Keeps the application context rather than the one passed in, so the manager outliving an
        // activity does not hold that activity.
        this.context = context.getApplicationContext();
        this.debug = debug;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * A param sent with every request (a request's own param of the same name wins).
     */
    public void addParam(String key, String value) {
        synchronized (commonParams) {
            // A null value removes the param instead of storing it, so no common param is ever
            // null.
            if (value == null) {
                commonParams.remove(key);
            } else {
                commonParams.put(key, value);
            }
        }
    }

    public void setLoadingDialogProvider(LoadingDialogProvider provider) {
        this.loadingDialogProvider = provider;
    }

    public void setRetryDialogProvider(LoadingDialogProvider provider) {
        this.retryDialogProvider = provider;
    }

    public void setResponseErrorListener(ResponseErrorListener listener) {
        this.responseErrorListener = listener;
    }

    /**
     * The community plate type the build is set to (PLATE_TYPE meta-data); -1 when unset.
     */
    public int getPlateType() {
        // Example: meta-data " 3 " trims to 3, while a missing value or "x" gives -1.
        String type = ConfigUtil.getMetaData(getContext(), "PLATE_TYPE");
        try {
            return type == null ? -1 : Integer.parseInt(type.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Posts params (form encoded, or multipart when it holds files) to the endpoint.
     *
     * @param requestId R.string id of the endpoint path
     * @param params    may be null
     * @param callback  may be null
     */
    public void request(int requestId, RequestParams params, HttpCallback callback) {
        send(requestId, params, callback, "POST");
    }

    /**
     * Like request, with the params in the query string of a GET.
     */
    public void get(int requestId, RequestParams params, HttpCallback callback) {
        send(requestId, params, callback, "GET");
    }

    private void send(int requestId, RequestParams params, HttpCallback callback, String method) {
        // A null params gets a fresh RequestParams, so send can always store the id, callback,
        // method and URL on it for execute and the delivery methods.
        if (params == null) {
            params = new RequestParams();
        }
        params.requestId = requestId;
        params.callback = callback;
        params.method = method;
        // The URL is fixed here, but the params are collected only in execute, so executing the
        // same params again picks up the current token.
        params.url = resolve(getPath(requestId));
        execute(params);
    }

    /**
     * The server address joined with the endpoint path. Each {name} in the path is replaced by
     * its value; the other replacements, the common params and the user's openid and token go in
     * the query string.
     */
    public String buildUrl(int requestId, Map<String, String> replacements) {
        // Example: the path user/{id}/info with replacements id=7 and page=2 becomes user/7/info,
        // with page=2 in the query after the common params, openid and token. A null replacement
        // value counts as an empty string.
        String path = getPath(requestId);
        Map<String, String> query = collectParams(null);
        if (replacements != null) {
            for (Map.Entry<String, String> entry : replacements.entrySet()) {
                String value = entry.getValue() == null ? "" : entry.getValue();
                String placeholder = "{" + entry.getKey() + "}";
                if (path.contains(placeholder)) {
                    path = path.replace(placeholder, value);
                } else {
                    query.put(entry.getKey(), value);
                }
            }
        }
        // When the joined text is not a valid URL, it is returned without any query parameters.
        HttpUrl url = HttpUrl.parse(resolve(path));
        if (url == null) {
            return resolve(path);
        }
        HttpUrl.Builder builder = url.newBuilder();
        for (Map.Entry<String, String> entry : query.entrySet()) {
            builder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return builder.build().toString();
    }

    /**
     * Sends a request prepared by request or get (again). Its callback gets the answer.
     */
    public void execute(final RequestParams params) {
        // Collected once here and reused both for the request and, on success, for the cache key,
        // so the stored key matches what was sent.
        final Map<String, String> all = collectParams(params);
        final Request request;
        try {
            // buildRequest throws IllegalArgumentException for a URL okhttp cannot parse. That
            // failure is delivered like a network one, but with no dialog, since none has been
            // shown yet.
            request = buildRequest(params, all);
        } catch (IllegalArgumentException e) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    deliverFailure(params, null, e, false);
                }
            });
            return;
        }
        if (debug || RequestParams.isDebug()) {
            LogUtil.debug("HttpManager", params.method + " " + params.url + " " + all);
        }
        final Call call = client.newCall(request);
        // A one-slot array lets the main-thread runnable hand the dialog to the okhttp callbacks.
        // The show runs, or is posted, before enqueue, and each delivery is also posted to the
        // main thread, so the slot is set before any delivery reads it.
        final Dialog[] dialog = new Dialog[1];
        runOnMain(new Runnable() {
            @Override
            public void run() {
                dialog[0] = showLoadingDialog(params, call);
            }
        });
        call.enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // isCanceled is true once the loading dialog's cancel listener has
                        // canceled the call, which turns this failure into onCancel.
                        deliverFailure(params, dialog[0], e, call.isCanceled());
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                final int code = response.code();
                String body;
                try {
                    ResponseBody responseBody = response.body();
                    // The body is read fully on okhttp's thread, and the response is closed in
                    // finally, before anything moves to the main thread.
                    body = responseBody == null ? "" : responseBody.string();
                } catch (final IOException e) {
                    // A body that fails to read is handled as a network failure of the same call.
                    onFailure(call, e);
                    return;
                } finally {
                    response.close();
                }
                final String text = body;
                if (debug || RequestParams.isDebug()) {
                    LogUtil.debug("HttpManager", code + " " + params.url + " " + text);
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        // Only 2xx answers count as success. Any other status, such as 500 with
                        // its error page, becomes an HttpException carrying the body.
                        if (code >= 200 && code < 300) {
                            deliverSuccess(params, dialog[0], text, all);
                        } else {
                            deliverFailure(params, dialog[0], new HttpException(code, text), false);
                        }
                    }
                });
            }
        });
    }

    /**
     * Saves url into outFile. The data is written to a ".part" file of this call and renamed when
     * complete, so outFile only ever holds a whole download, also when two calls save the same
     * file. Progress is reported in whole percents.
     */
    public void download(final String url, final File outFile, final DownloadListener listener) {
        Request request;
        try {
            Request.Builder builder = new Request.Builder().url(url);
            if (userAgent != null) {
                builder.header("User-Agent", userAgent);
            }
            request = builder.build();
        } catch (final RuntimeException e) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onFailure(0, e);
                    }
                }
            });
            return;
        }
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onFailure(0, e);
                        }
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The part file is named after this call and sits beside outFile (e.g.
                // a.apk.123456.part), so two downloads of one file write to separate part files.
                File part = new File(outFile.getPath() + "." + System.identityHashCode(call) + ".part");
                try {
                    ResponseBody body = response.body();
                    // A non-2xx status or a missing body throws HttpException, which the catch
                    // below turns into a failure after deleting the part file.
                    if (!response.isSuccessful() || body == null) {
                        throw new HttpException(response.code(), response.message());
                    }
                    File dir = outFile.getAbsoluteFile().getParentFile();
                    if (dir != null && !dir.exists()) {
                        dir.mkdirs();
                    }
                    // contentLength is -1 when the server sends no length, and then no progress is
                    // reported, only success or failure.
                    final long total = body.contentLength();
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(part);
                    try {
                        byte[] buffer = new byte[8192];
                        long done = 0;
                        int lastPercent = -1;
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                            done += n;
                            if (total > 0) {
                                // The whole percent of bytes written so far, posted only when it
                                // changes. For example, with 20000 bytes in total and each read
                                // filling the 8192-byte buffer, the progress goes 40, 81, 100.
                                final int percent = (int) (done * 100 / total);
                                if (percent != lastPercent) {
                                    lastPercent = percent;
                                    runOnMain(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (listener != null) {
                                                listener.onProgress(0, percent, total);
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                    // outFile is deleted first, then the complete part file is renamed onto it; a
                    // failed rename is reported as a failure.
                    if (outFile.exists()) {
                        outFile.delete();
                    }
                    if (!part.renameTo(outFile)) {
                        throw new IOException("cannot rename " + part + " to " + outFile);
                    }
                    runOnMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onSuccess(0, outFile.getAbsolutePath());
                            }
                        }
                    });
                } catch (final IOException e) {
                    // The part file is removed after any I/O failure, a failed rename included, so
                    // partial data is not left beside outFile; the listener gets onFailure with id
                    // 0.
                    part.delete();
                    onFailure(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private Context getContext() {
        // Falls back to ConfigUtil's app context when init has not run, so endpoint paths resolve
        // either way.
        return context != null ? context : ConfigUtil.getAppContext();
    }

    private String getPath(int requestId) {
        return getContext().getString(requestId);
    }

    private String resolve(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        return ConfigUtil.getServerUrl(getContext()) + (path.startsWith("/") ? path : "/" + path);
    }

    /**
     * Common params, then the user's openid and token, then the request's own params.
     */
    private Map<String, String> collectParams(RequestParams params) {
        Map<String, String> all;
        synchronized (commonParams) {
            // Copied under the lock so that addParam on another thread cannot change the map while
            // it is being read.
            all = new LinkedHashMap<String, String>(commonParams);
        }
        try {
            // openid and token are read again on every call, so a sign-in or sign-out applies to
            // the next request. An empty value is left out, and a request param of the same name
            // replaces it.
            String openid = SharedPrefs.getString("openid", "");
            String token = SharedPrefs.getString("accesstoken", "");
            if (!TextUtils.isEmpty(openid)) {
                all.put("openid", openid);
            }
            if (!TextUtils.isEmpty(token)) {
                all.put("token", token);
            }
        } catch (IllegalStateException e) {
            // When SharedPrefs throws IllegalStateException, the request still goes out, without
            // openid and token.
            LogUtil.warn("HttpManager", "no settings yet: " + e.getMessage());
        }
        if (params != null) {
            all.putAll(params.getParams());
        }
        return all;
    }

    private Request buildRequest(RequestParams params, Map<String, String> all) {
        HttpUrl url = params.url == null ? null : HttpUrl.parse(params.url);
        if (url == null) {
            throw new IllegalArgumentException("bad url " + params.url);
        }
        Request.Builder builder = new Request.Builder();
        if (userAgent != null) {
            builder.header("User-Agent", userAgent);
        }
        // GET puts every collected param in the query string and ignores the files. POST sends a
        // form, or a multipart body as soon as any file is attached.
        if ("GET".equals(params.method)) {
            HttpUrl.Builder urlBuilder = url.newBuilder();
            for (Map.Entry<String, String> entry : all.entrySet()) {
                urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
            }
            return builder.url(urlBuilder.build()).get().build();
        }
        RequestBody body;
        if (params.getFiles().isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> entry : all.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
            body = form.build();
        } else {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : all.entrySet()) {
                multipart.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, File> entry : params.getFiles().entrySet()) {
                File file = entry.getValue();
                // The content type is guessed from the file name, e.g. photo.jpg as image/jpeg; an
                // unknown extension is sent as application/octet-stream.
                String type = URLConnection.guessContentTypeFromName(file.getName());
                MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
                multipart.addFormDataPart(entry.getKey(), file.getName(), RequestBody.create(mediaType, file));
            }
            body = multipart.build();
        }
        return builder.url(url).post(body).build();
    }

    private String cacheKey(RequestParams params, Map<String, String> all) {
        // Params are sorted into a TreeMap so that the same params given in another order produce
        // the same key.
        Map<String, String> sorted = new TreeMap<String, String>(all);
        return params.method + " " + params.url + " " + sorted;
    }

    private Dialog showLoadingDialog(RequestParams params, final Call call) {
        Activity activity = params.getActivity();
        // No dialog is shown when the request asks for none, has no activity or a finishing one,
        // or no provider is set; the call then runs without one.
        if (!params.isShowLoading() || activity == null || activity.isFinishing()
                || loadingDialogProvider == null) {
            return null;
        }
        Dialog dialog = loadingDialogProvider.createDialog(activity, params);
        if (dialog == null) {
            return null;
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // Canceling the dialog cancels the call, and the failure that follows is delivered
                // as onCancel.
                call.cancel();
            }
        });
        dialog.show();
        return dialog;
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            // Swallowing the exception lets delivery go on to the cache and the callback.
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                // the activity is already gone
            }
        }
    }

    private void deliverSuccess(RequestParams params, Dialog dialog, String body, Map<String, String> all) {
        dismiss(dialog);
        // The body is cached whatever its errcode, so a later failure of the same request can
        // replay an error answer too.
        if (params.isUseCache()) {
            cache.put(cacheKey(params, all), body);
        }
        HttpCallback callback = params.callback;
        if (callback != null) {
            // The callback gets every 2xx body first, error codes included; the errcode is only
            // inspected afterwards.
            callback.onSuccess(params.requestId, body);
        }
        int errcode = 0;
        String errmsg = null;
        String trimmed = body.trim();
        // Only a body that looks like a JSON object is parsed, and a missing errcode counts as 0,
        // so plain text or an array never reaches the error handling.
        if (trimmed.startsWith("{")) {
            try {
                JSONObject json = new JSONObject(trimmed);
                errcode = json.optInt("errcode", 0);
                errmsg = json.optString("errmsg", null);
            } catch (Exception e) {
                // not a JSON object: no error code
            }
        }
        if (errcode != 0) {
            // A token-invalid answer signs the user out only for requests that check login and do
            // not handle errors themselves. Every non-zero errcode still goes to the error
            // listener with the whole body.
            if (errcode == ERR_TOKEN_INVALID && params.isCheckLogin() && !params.needHandleError()) {
                HttpErrorHandler.handle(getContext(), errcode, errmsg);
            }
            if (responseErrorListener != null) {
                responseErrorListener.onError(params, body);
            }
        }
    }

    private void deliverFailure(RequestParams params, Dialog dialog, Exception error, boolean canceled) {
        dismiss(dialog);
        HttpCallback callback = params.callback;
        // A canceled request only gets onCancel: no log, no cache replay, no error listener and no
        // retry dialog.
        if (canceled) {
            if (callback != null) {
                callback.onCancel(params.requestId);
            }
            return;
        }
        LogUtil.warn("HttpManager", params.url + " failed: " + error);
        if (params.isUseCache()) {
            // The params are collected again for the key, so the replay matches only while the
            // common params, openid and token are the same as when the answer was cached.
            String cached = cache.get(cacheKey(params, collectParams(params)));
            if (cached != null) {
                if (callback != null) {
                    // the parse beans read isFromCache to tell a cached answer from a fresh one
                    String trimmed = cached.trim();
                    // Example: a cached {"a":1} is delivered as {"isFromCache":true,"a":1}, and {}
                    // as {"isFromCache":true}; a body that is not an object is delivered
                    // unchanged.
                    callback.onSuccess(params.requestId, trimmed.startsWith("{")
                            ? "{\"isFromCache\":true" + (trimmed.equals("{}") ? "" : ",") + trimmed.substring(1) : cached);
                }
                return;
            }
        }
        if (responseErrorListener != null) {
            // The listener gets the body of an HTTP error status, or the exception's text for any
            // other failure.
            String text = error instanceof HttpException ? ((HttpException) error).getBody() : String.valueOf(error);
            responseErrorListener.onError(params, text);
        }
        Activity activity = params.getActivity();
        // The retry dialog appears only for requests that asked for a loading dialog and still
        // have a live activity; the callback still gets onFailure afterwards.
        if (params.isShowLoading() && activity != null && !activity.isFinishing() && retryDialogProvider != null) {
            Dialog retry = retryDialogProvider.createDialog(activity, params);
            if (retry != null) {
                retry.show();
            }
        }
        if (callback != null) {
            callback.onFailure(params.requestId, error);
        }
    }

    private void runOnMain(Runnable task) {
        // Runs the task at once when already on the main thread, so deliveries started there
        // happen synchronously; otherwise it posts the task, in order, to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * The server answered with an HTTP error status.
     */
    public static class HttpException extends IOException {
        /**
         * Keeps the status and the body; deliverFailure passes the body to the error listener in
         * place of the exception text.
         */
        private final int code;
        private final String body;

        public HttpException(int code, String body) {
            super("HTTP " + code);
            this.code = code;
            this.body = body;
        }

        public int getCode() {
            return code;
        }

        public String getBody() {
            return body;
        }
    }
}
