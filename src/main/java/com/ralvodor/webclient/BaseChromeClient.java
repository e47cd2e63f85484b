package com.ralvodor.webclient;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * Chrome client that plays a page's video full screen: the page content (enterLayout) is hidden,
 * the video view goes into exitLayout, and the window drops its status bar, until the page or the
 * user leaves full screen. An optional loadView is shown while the page is loading.
 * {@link #onFullscreenChanged(boolean)} tells subclasses about each switch.
 */
public class BaseChromeClient extends WebChromeClient {

    private Activity activity;
    private View enterLayout;
    private ViewGroup exitLayout;
    private View loadView;
    private View customView;
    private android.webkit.WebChromeClient.CustomViewCallback customViewCallback;

    public BaseChromeClient() {
    }

    public BaseChromeClient(Activity activity, View enterLayout, ViewGroup exitLayout) {
        this(activity, enterLayout, exitLayout, null);
    }

    public BaseChromeClient(Activity activity, View enterLayout, ViewGroup exitLayout, View loadView) {
        this.activity = activity;
        this.enterLayout = enterLayout;
        this.exitLayout = exitLayout;
        this.loadView = loadView;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (loadView != null) {
            loadView.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
        if (exitLayout == null) {
            // Without a place for it the video cannot go full screen.
            if (callback != null) {
                callback.onCustomViewHidden();
            }
            return;
        }
        if (customView != null) {
            onHideCustomView();
        }
        customView = view;
        customViewCallback = callback;
        if (enterLayout != null) {
            enterLayout.setVisibility(View.GONE);
        }
        exitLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        exitLayout.setVisibility(View.VISIBLE);
        if (activity != null) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        onFullscreenChanged(true);
    }

    @Override
    public void onHideCustomView() {
        if (customView == null) {
            return;
        }
        if (exitLayout != null) {
            exitLayout.removeView(customView);
            exitLayout.setVisibility(View.GONE);
        }
        if (enterLayout != null) {
            enterLayout.setVisibility(View.VISIBLE);
        }
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        customView = null;
        if (customViewCallback != null) {
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
        }
        onFullscreenChanged(false);
    }

    /**
     * Whether a video is playing full screen.
     */
    public boolean isFullscreen() {
        return customView != null;
    }

    /**
     * Called after each switch into or out of full screen.
     */
    protected void onFullscreenChanged(boolean isFullscreen) {
        if (activity != null && exitLayout != null) {
            exitLayout.setKeepScreenOn(isFullscreen);
        }
    }
}
