package com.ralvodor.util;

import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Turns local paths into URIs and reads parts of URLs.
 */
public class UrlUtil {

    /**
     * A local path as a "file://" URI string for the image loader; a string that already has a
     * scheme (http, file, content) is returned as it is.
     */
    public static String toFileUri(String path) {
        if (TextUtils.isEmpty(path) || path.contains("://")) {
            return path;
        }
        return Uri.fromFile(new File(path)).toString();
    }

    public static Uri toUri(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        if (path.contains("://")) {
            return Uri.parse(path);
        }
        return Uri.fromFile(new File(path));
    }

    /** The host of url, e.g. "m.example" for "http://m.example/a?b=1"; "" when there is none. */
    public static String extractHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String host = Uri.parse(url.trim()).getHost();
        return host == null ? "" : host;
    }
}
