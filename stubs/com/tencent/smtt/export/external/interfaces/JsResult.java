// Stand-in for the X5 web view SDK's JsResult: the answer to a JavaScript alert/confirm, handed on to
// android.webkit.JsResult by com.tencent.smtt.sdk.WebView.
package com.tencent.smtt.export.external.interfaces;

public interface JsResult {
    void cancel();

    void confirm();
}
