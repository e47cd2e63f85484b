package com.ralvodor.sharelibrary.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.util.ConfigUtil;

/**
 * Image addresses as the server gives them, made loadable, and sized variants of them. Sizes are
 * asked of the image server with the query "imageView2/2/w/&lt;px&gt;" (fit within that width);
 * local files and addresses that already carry a query are left as they are.
 */
public class ImageUrlUtil {

    private static final int THUMB_SIZE = 200;
    private static final int PREVIEW_SIZE = 1080;

    /**
     * A loadable address: "//host/a.jpg" gets "http:", "www." gets "http://", and a path
     * starting with "/" is taken as a file on the API server. null gives "".
     */
    public static String formatUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String u = url.trim();
        if (u.startsWith("//")) {
            return "http:" + u;
        }
        if (u.startsWith("www.")) {
            return "http://" + u;
        }
        if (u.startsWith("/") && !u.startsWith("/sdcard") && !u.startsWith("/storage") && !u.startsWith("/data")) {
            Context context = ConfigUtil.getAppContext();
            if (context != null) {
                return ConfigUtil.getServerUrl(context) + u;
            }
        }
        return u;
    }

    /** A small version (200 px) for lists and avatars. */
    public static String getThumbUrl(String url) {
        return getThumbUrl(url, THUMB_SIZE);
    }

    /** A version fitting within size pixels. */
    public static String getThumbUrl(String url, int size) {
        String u = formatUrl(url);
        if (!isResizable(u) || size <= 0) {
            return u;
        }
        return u + "?imageView2/2/w/" + size;
    }

    /** A screen-sized version (1080 px) for the picture viewer. */
    public static String getPreviewUrl(String url) {
        return getThumbUrl(url, PREVIEW_SIZE);
    }

    /**
     * The view size {width, height} for a single picture of size "WxH" (e.g. "300x400") in a box
     * maxSide pixels wide and high: the longer side becomes maxSide, keeping the ratio, and the
     * shorter side is at least a third of maxSide. Without enlarge a smaller picture keeps its
     * size (but the same minimum). A size that cannot be read gives a maxSide square.
     */
    public static int[] calcImageViewSize(Context context, boolean enlarge, String size, int maxSide) {
        int w = 0;
        int h = 0;
        if (size != null) {
            String[] parts = size.toLowerCase().split("x");
            if (parts.length == 2) {
                try {
                    w = (int) Float.parseFloat(parts[0].trim());
                    h = (int) Float.parseFloat(parts[1].trim());
                } catch (NumberFormatException e) {
                    w = 0;
                }
            }
        }
        if (w <= 0 || h <= 0) {
            return new int[]{maxSide, maxSide};
        }
        float scale = maxSide / (float) Math.max(w, h);
        if (!enlarge && scale > 1f) {
            scale = 1f;
        }
        int minSide = maxSide / 3;
        int width = Math.max(minSide, Math.round(w * scale));
        int height = Math.max(minSide, Math.round(h * scale));
        return new int[]{width, height};
    }

    private static boolean isResizable(String url) {
        String lower = url.toLowerCase();
        return (lower.startsWith("http://") || lower.startsWith("https://")) && !url.contains("?");
    }
}
