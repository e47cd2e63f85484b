/*
 * Shows a topic body inside a WebView from the com.tencent.smtt SDK and links the page to the
 * detail screen. The constructor builds the view, attaches it to the parent and wires PageClient
 * and ChromeClient, which share the start and error state used to judge a load. onPageStarted
 * schedules a 50-second timeout, and the first progress event after that start reports success and
 * cancels the timeout unless an error came first. Page script pulls post data through getPostData,
 * which waits until initViewContent supplies the server response. Completion comes from the page's
 * pageVisible call, or for old pages from progress reaching 100.
 */
package com.ralvodor.module.discovery.mvp.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.ralvodor.R;
import com.ralvodor.base.BaseListMarker;
import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.bean.WebViewUserInfoBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpObserver;
import com.ralvodor.module.discovery.mvp.TopicDetailContract;
import com.ralvodor.performance.monitor.PagePerformance;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;
import base.app.util.NetworkUtil;
import base.app.util.SharedPrefs;
import com.ralvodor.view.MyWebView;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

/**
 * 帖子详情页面的内容部分，用web的方式去加载
 */
public class WebProvider implements BaseListMarker, TopicProvider {
    /**
     * Timeout in milliseconds, counted from onPageStarted.
     */
    private static final int TIMEOUT = 50 * 1000;
    /**
     * Message.what value that TimeoutRunnable sends and TimeoutHandler checks.
     */
    private static final int TIMEOUT_ERROR = 9527;
    private Context context;
    private Handler mHandler;
    private TimeoutRunnable mWvTimeOutRunnable;
    private PageClient myWebViewClient;
    /**
     * Set by loadUrl; old pages report completion from progress 100 instead of waiting for the
     * page's pageVisible call.
     */
    private boolean mOld = false;
    /**
     * -1 means no height has been recorded yet; onConfigurationChanged stores the first positive
     * height here.
     */
    private int mWebOriginHeight = -1;
    private int mScreenHeight;// 屏幕高度
    private TopicDetailBean topicDetailBean;
    private TopicDetailContract.TopicReplyView presenter;
    private ViewGroup parent;
    private TopicWebView topicWebView;
    /**
     * getPostData reads this in a loop on the page's bridge call, and volatile makes the write
     * from initViewContent visible to that loop.
     */
    private volatile String response;

    public WebProvider(ViewGroup parent, TopicDetailContract.TopicReplyView presenter) {
        this.parent = parent;
        this.presenter = presenter;
        context = parent.getContext();
        // The handler takes the Looper of the thread running this constructor.
        mHandler = new TimeoutHandler(context);
        mWvTimeOutRunnable = new TimeoutRunnable();
        myWebViewClient = new PageClient();
        // initialize relies on context and myWebViewClient, which are set just above.
        initialize();
    }

    private void initialize() {
        mScreenHeight = DensityUtil.getScreenHeight(context);
        topicWebView = new TopicWebView(context);
        topicWebView.setWebViewClient(myWebViewClient);
        topicWebView.setWebChromeClient(new ChromeClient());
        topicWebView.setVerticalScrollBarEnabled(false);
        topicWebView.setHorizontalScrollBarEnabled(false);
        topicWebView.setZoom(false);
        WebSettings webSettings = topicWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        // The web view is attached at construction, before any URL is loaded.
        parent.addView(topicWebView);
    }

    @Override
    public void loadUrl(String url, boolean old) {
        // Stored before loading, so the ChromeClient callbacks for this load already see the right
        // mode.
        mOld = old;
        topicWebView.loadUrl(url);
        if (mOld) {
            presenter.showNoMoreData();
        }
    }

    /**
     * Page success is reported through presenter.showLoadingView, the same call
     * TopicContentProvider makes after binding its view.
     */
    private void notifyComplete() {
        presenter.showLoadingView();
    }

    private void notifyFailed() {
        presenter.hideLoadingView();
    }

    private void resizeWeb(WebView webView) {
        int contentHeight = webView.getContentHeight();
        // The view only shrinks to fit short content: with a screen height of 1920, a content
        // height of 800 sets the minimum height to 800, while 2400 changes nothing.
        if (contentHeight < mScreenHeight && topicWebView != null) {
            topicWebView.setMinimumHeight(contentHeight);
        }
    }

    @Override
    public void setBeCovered(String self) {
        if (topicWebView != null) {
            // self goes between single quotes without escaping, so it must not contain a single
            // quote; the second argument is the string form of the view's active flag.
            String url = "javascript:beCovered('" + self + "','" + topicWebView.getIsActive() + "')";
            topicWebView.loadUrl(url);
            LogUtil.info("setBeCovered--url：" + url);
        }
    }

    @Override
    public void release() {
        if (null != topicWebView) {
            // The page is told it is covered while the view still exists; after destroy the field
            // is nulled so later calls skip the view.
            setBeCovered("cover");
            topicWebView.destroy();
            topicWebView = null;
        }
        if (null != mHandler) {
            // Drops any pending timeout runnable or message so no toast appears after release.
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void setCountDuration() {
        if (topicWebView != null) {
            // Runs the page's countDurationCb; nothing is returned to native code.
            String duration = "javascript:window.ibeiliao.countDurationCb()";
            topicWebView.loadUrl(duration);
            LogUtil.debug((Object) ("setCountDuration--url：" + duration));
        }
    }

    @Override
    public MyWebView retrieveWebView() {
        // Null after release.
        return topicWebView;
    }

    @Override
    public void setPlateId(String placeId) {
        if (topicWebView != null) {
            topicWebView.setPlateId(placeId);
        }
    }

    @Override
    public void initViewContent(TopicDetailBean bean, String response) {
        this.topicDetailBean = bean;
        // Setting the response is what lets a waiting getPostData carry on; until then the page's
        // call keeps spinning.
        this.response = response;
    }

    @Override
    public void clear() {

    }

    @Override
    public TopicDetailBean getTopicContent() {
        return topicDetailBean;
    }

    @Override
    public void onConfigurationChanged() {
        // 记录初始高度，高度超过初始高度时恢复为初始高度
        int heightWeb = topicWebView.getHeight();
        // A height of 0, as before layout, is skipped and nothing is recorded.
        if (heightWeb > 0) {
            if (mWebOriginHeight == -1) {
                mWebOriginHeight = heightWeb;
            }
            // For example, a first height of 1200 is recorded, and a later height of 1500 is set
            // back to 1200, while a smaller height such as 900 is left as it is.
            if (mWebOriginHeight < heightWeb) {
                ViewGroup.LayoutParams params = topicWebView.getLayoutParams();
                params.height = mWebOriginHeight;
                topicWebView.setLayoutParams(params);
            }
        }
    }

    private class TopicWebView extends MyWebView {

        public TopicWebView(Context context) {
            super(context);
        }

        @Override
        @JavascriptInterface
        public void stat(final String json) {
            if (TextUtils.isEmpty(json)) return;
            // Parsing and tracking run on an io-scheduler thread rather than on the bridge
            // caller's thread.
            Observable.just(json).flatMap(new Func1<String, Observable<?>>() {
                @Override
                public Observable<?> call(String json2) {
                    boolean isBlank = TextUtils.isEmpty(json2);
                    try {
                        if (!isBlank) {
                            JSONObject jo = new JSONObject(json2);
                            String pageName = jo.optString("page_name");
                            // A non-empty page_name records a page start and end back to back, and
                            // the event fields are then ignored.
                            if (!TextUtils.isEmpty(pageName)) {
                                EventTracker.getInstance().onPageStart(pageName);
                                EventTracker.getInstance().onPageEnd(pageName);
                            } else {
                                // A missing time field reads as 0 through optLong.
                                Long startTime = jo.optLong("start_time");
                                long endTime = jo.optLong("end_time");
                                String eventId = jo.optString("event_id");
                                JSONObject attributes = null;
                                try {
                                    // optJSONObject returns null when attributes is absent or not
                                    // an object, so the event is then tracked without attributes.
                                    attributes = jo.optJSONObject("attributes");
                                } catch (Exception e) {
                                }
                                if (attributes != null) {
                                    Iterator<String> keys = attributes.keys();
                                    HashMap<String, String> map = new HashMap<String, String>();
                                    while (keys.hasNext()) {
                                        String key = keys.next();
                                        // A value that is not a string makes this cast throw; the
                                        // outer catch then drops the whole event.
                                        String value = (String) attributes.get(key);
                                        // Pairs with an empty key or value are left out but still
                                        // logged; for example, {"a":"1","b":""} becomes a map
                                        // holding only a=1.
                                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                                            map.put(key, value);
                                        }
                                        LogUtil.debug("webviewstat", "attributes====key=>" + key + "value===" + value);
                                    }
                                    EventTracker2.trackEvent(eventId, startTime, endTime, map);
                                    LogUtil.debug("webviewstat", "event_id====key=>" + eventId + "start_time===" + startTime + "end_time===" + endTime);
                                } else {
                                    EventTracker2.trackEvent(eventId, startTime, endTime);
                                    LogUtil.debug("webviewstat", "event_id====key=>" + eventId + "start_time===" + startTime + "end_time===" + endTime);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // On any parsing failure nothing is tracked.
                        LogUtil.error("webviewstat", "Exception=====>" + e.getMessage());
                        e.printStackTrace();
                    }
                    return null;
                }

            }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new HttpObserver<Object>() {
                @Override
                public void onNext(Object o) {
                    super.onNext(o);
                }
            });
        }

        @JavascriptInterface
        public String getUserInfo() {
            // Missing preferences read as empty strings.
            String openid = SharedPrefs.getString("openid", "");
            String mobile = SharedPrefs.getString("mobile", "");
            String model = android.os.Build.MODEL;
            String accesstoken = SharedPrefs.getString("accesstoken", "");
            WebViewUserInfoBean info = new WebViewUserInfoBean();
            info.mobile = mobile;
            info.openid = openid;
            info.version = ConfigUtil.getVersionName(getContext());
            // The device model gets a "_h5" suffix, so a model named X is sent as "X_h5".
            info.model = model + "_h5";
            info.accesstoken = accesstoken;
            String json = JsonUtil.toJson(info);
            if (TextUtils.isEmpty(json)) {
                return "";
            }
            return json;
        }

        @JavascriptInterface
        public String getPostData() {
            // 等待帖子数据返回，页面关闭时退出等待
            while (true) {
                boolean finishing = false;
                if (context instanceof Activity)
                    finishing = ((Activity) context).isFinishing();
                if (finishing) {
                    LogUtil.error("break out when topic activity stop");
                    // The page gets "{}" when the screen closes before any data arrives.
                    return new JSONObject().toString();
                }
                if (response != null)
                    break;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                // getString and getJSONObject throw on a missing key, and the catch returns only
                // the fields put so far. For example, a missing share_id leaves replys, extra_data
                // and cdnUrl, and a response that is not JSON gives "{}".
                JSONObject json = new JSONObject(response);
                JSONObject postJson = json.getJSONObject("post");
                jsonObject.put("replys", postJson.getString("replys"));
                jsonObject.put("extra_data", json.getJSONObject("extra_data"));
                jsonObject.put("cdnUrl", postJson.getString("cdnUrl"));
                jsonObject.put("share_id", json.getString("share_id"));
                jsonObject.put("share_url", json.getString("share_url"));
                jsonObject.put("post_time", postJson.getString("post_time"));
                jsonObject.put("likeCount", postJson.getString("likeCount"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @JavascriptInterface
        public void pageVisible() {
            // The page announces itself as visible, which counts as a successful load for the
            // presenter and the performance monitor.
            notifyComplete();// 通知页面加载成功
            PagePerformance.onPageVisible();

        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int progress) {
            // Without a network, every progress event reports failure to the presenter.
            boolean available = NetworkUtil.isNetworkAvailable(context);
            if (!available) {
                notifyFailed();
            } else {
                boolean started = myWebViewClient.isPageStarted();
                // Only the first progress event after onPageStarted takes this branch, because
                // both flags are reset below.
                if (started && progress >= 1) {// 加载新页面时
                    // -1 means no error was seen, so the load is marked as a success (1) and the
                    // timeout is cancelled. If onReceivedError already set 0, nothing is posted
                    // and the timeout stays scheduled.
                    if (myWebViewClient.getErrorCode() == -1) {
                        myWebViewClient.setErrorCode(1);
                        EventBus.postWebLoadState(myWebViewClient.getErrorCode());
                        mHandler.removeMessages(TIMEOUT_ERROR);
                        mHandler.removeCallbacks(mWvTimeOutRunnable);
                    }
                    myWebViewClient.setPageStarted(false);
                    // Resetting to -1 prepares the state for the next page start.
                    myWebViewClient.setErrorCode(-1);
                } else {
                    if (mOld && progress == 100) {
                        // Old pages finish here at progress 100, and short content also shrinks
                        // the view.
                        resizeWeb(view);
                        notifyComplete();// 通知页面加载成功
                    }
                }
            }
        }
    }

    /**
     * Holds the load state that ChromeClient reads: pageStarted, and errorCode, which is -1 for
     * none, 0 after an error and 1 after success.
     */
    private class PageClient extends WebViewClient {
        private boolean pageStarted;

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // SSL errors cancel the load instead of going on.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String url) {
            boolean protocolHandled;
            // tel: links open the dialer and links UrlRouter accepts open inside the app;
            // returning false leaves any other URL to the web view.
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                IntentUtil.startActivity(context, intent);
                protocolHandled = true;
            } else if (UrlRouter.canHandle(url)) {
                // 处理特殊协议的链接
                UrlRouter.open(context, url);
                protocolHandled = true;
            } else {
                protocolHandled = false;
            }
            if (protocolHandled) {
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (mHandler != null) {
                // Each page start schedules another timeout; pending ones are cancelled only by
                // ChromeClient or by release.
                mHandler.postDelayed(mWvTimeOutRunnable, TIMEOUT);
            }
            pageStarted = true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Marks failure so ChromeClient skips the success report for this load.
            setErrorCode(0);
            EventBus.postWebLoadState(getErrorCode());
        }

        void setPageStarted(boolean started) {
            pageStarted = started;
        }

        boolean isPageStarted() {
            return pageStarted;
        }

        private int errorCode = -1;

        int getErrorCode() {
            return errorCode;
        }

        void setErrorCode(int code) {
            errorCode = code;
        }
    }

    /**
     * Holds the context weakly and shows the timeout toast only while that context is alive and
     * the web view has not been released.
     */
    private class TimeoutHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public TimeoutHandler(Context ctx) {
            contextRef = new WeakReference<>(ctx);
        }

        @Override
        public void handleMessage(Message msg) {
            if (contextRef.get() != null) {
                int what = msg.what;
                if (what == TIMEOUT_ERROR && null != topicWebView) {
                    ToastUtil.show(contextRef.get().getApplicationContext(), R.string.wv_timeout_errmsg);
                }
            }

        }
    }

    /**
     * Runs TIMEOUT after a page start. Since the first progress event normally cancels it, it
     * mostly fires when no progress came or an error was reported, and it signals only if progress
     * is still below 100.
     */
    private class TimeoutRunnable implements Runnable {
        @Override
        public void run() {
            if (mHandler != null && topicWebView != null) {
                if (topicWebView.getProgress() < 100) {
                    Message msg = Message.obtain();
                    msg.what = TIMEOUT_ERROR;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

}
