// Stand-in for the X5 web view SDK's SslError: a certificate error of a page, read from
// android.net.http.SslError by com.tencent.smtt.sdk.WebView.
package com.tencent.smtt.export.external.interfaces;

public interface SslError {
    int getPrimaryError();

    String getUrl();
}
