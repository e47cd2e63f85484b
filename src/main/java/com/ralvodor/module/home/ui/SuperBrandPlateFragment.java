/*
 * Shows the web page for one plate tab in a WebView and lets that page open further pages in the
 * app's web screen. newInstance stores the tab in the arguments. initData first attaches a
 * JavaScript bridge under the name in BEILIAO_NAME and the navigation client, then loads the tab's
 * URL. The client stops loading on certificate errors, hands URLs the router can handle to the
 * router, lets http and https links load in place, and blocks the rest.
 */
package com.ralvodor.module.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import com.ralvodor.R;
import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.parseBean.ParentClassListParseBean;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.view.MyWebView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 超级品牌页面
 */
public class SuperBrandPlateFragment extends FrameBaseFragment {
    public static final String BEILIAO_NAME = "beiliao";
    public static final String PLATE_BEAN_KEY = "PLATE_BEAN";
    private CharSequence title;

    /**
     * Returns this fragment so that the title can be set while the fragment is being built.
     */
    public SuperBrandPlateFragment setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public CharSequence getTitle() {
        return title;
    }

    private MyWebView webView;
    public ParentClassListParseBean.PlateTabBean plateTab;

    public static SuperBrandPlateFragment newInstance(ParentClassListParseBean.PlateTabBean plateTab) {
        SuperBrandPlateFragment fragment = new SuperBrandPlateFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PLATE_BEAN_KEY, plateTab);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.layout_fragment_superbrand_plate, container, false);
    }

    @Override
    protected void initView() {
        webView = (MyWebView) rootView.findViewById(R.id.webview);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // The bridge and client are attached before loadUrl so that the first page already has
        // them.
        initWebView();
        Bundle bundle = getArguments();
        if (null != bundle) {
            plateTab = (ParentClassListParseBean.PlateTabBean) bundle.getSerializable(PLATE_BEAN_KEY);
            if (null != plateTab) {
                webView.loadUrl(plateTab.url);
            }
        }
    }

    private void initWebView() {
        webView.addJavascriptInterface(this, BEILIAO_NAME);
        webView.setWebViewClient(new PlateWebViewClient());
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * 可以处理 打开网页
     */
    @JavascriptInterface
    public void openWebPage(String url, String title) {
        // Called from page scripts through the bridge. It opens the web screen with the given URL
        // and title, marks the URL as not encoded, and allows zoom.
        Intent intent = new Intent();
        intent.setClass(getActivity(), WebviewAct.class);
        intent.putExtra("weburl", url);
        intent.putExtra("encoded", false);
        intent.putExtra("zoomenable", true);
        intent.putExtra("title", title);
        IntentUtil.startActivity(getActivity(), intent);
    }

    class PlateWebViewClient extends WebViewClient {
        private String schemes[] = {"tel:", "weixin://", "alipays://", "taobao://"};
        private int schemeCount = schemes.length;

        public PlateWebViewClient() {}

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时不继续加载
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself, while false lets it
            // load in place.
            LogUtil.debug("url=" + url);
            // 处理hybrid h5 webview回调
            if (UrlRouter.canHandle(url)) {
                // A routable URL is opened by the router and is then not loaded here.
                UrlRouter.open(getActivity(), url);
            } else {
                // An empty URL is neither routed nor loaded.
                if (TextUtils.isEmpty(url)) {
                    return true;
                }
                // 可以处理http https 网页
                if (url.startsWith("http") || url.startsWith("https")) {
                    return false;
                }
            }
            // Any URL that the router cannot handle and that is not http or https ends up here and
            // is not loaded.
            return true;
        }
    }


}
