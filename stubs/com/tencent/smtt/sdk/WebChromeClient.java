// Stand-in for the X5 web view SDK's WebChromeClient: the browser-chrome callbacks of
// com.tencent.smtt.sdk.WebView, called from android.webkit.WebChromeClient. The defaults are Android's.
package com.tencent.smtt.sdk;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.JsResult;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    /** False lets the view show its own alert dialog. */
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    /** False: no file chooser was opened and the page gets no files. */
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    /** The single-file chooser of older pages: by default no file is chosen. */
    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String captureType) {
        uploadFile.onReceiveValue(null);
    }

    /** A page asks for full screen (a video); the view holds the content to show. */
    public void onShowCustomView(View view, android.webkit.WebChromeClient.CustomViewCallback callback) {
    }

    public void onHideCustomView() {
    }

    /** What the page's file input asks for. */
    public static class FileChooserParams {
        private final android.webkit.WebChromeClient.FileChooserParams params;

        FileChooserParams(android.webkit.WebChromeClient.FileChooserParams params) {
            this.params = params;
        }

        public String[] getAcceptTypes() {
            return params.getAcceptTypes();
        }

        public Intent createIntent() {
            return params.createIntent();
        }
    }
}
