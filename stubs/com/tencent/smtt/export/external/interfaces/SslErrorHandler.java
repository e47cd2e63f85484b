// Stand-in for the X5 web view SDK's SslErrorHandler: the answer to a certificate error, handed on to
// android.webkit.SslErrorHandler by com.tencent.smtt.sdk.WebView.
package com.tencent.smtt.export.external.interfaces;

public interface SslErrorHandler {
    void proceed();

    void cancel();
}
