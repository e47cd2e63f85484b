// Stand-in for okhttputils' GetBuilder: the address and query parameters of a GET request.
// a(key, value) is the name the app calls for adding a parameter.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetBuilder {
    private String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    /** Adds a query parameter. */
    public GetBuilder a(String key, String value) {
        params.put(key, value);
        return this;
    }

    /** The request, ready to run; a bad address fails when it runs. */
    public RequestCall build() {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            return new RequestCall(null, "bad url: " + url);
        }
        HttpUrl.Builder b = parsed.newBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            b.addQueryParameter(e.getKey(), e.getValue());
        }
        return new RequestCall(new Request.Builder().url(b.build()).get().build(), null);
    }
}
