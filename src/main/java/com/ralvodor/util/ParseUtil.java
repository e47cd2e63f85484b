package com.ralvodor.util;

import android.graphics.Color;
import android.text.TextUtils;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lenient conversions of server text: numbers, colours, links. Nothing here throws on bad input;
 * a default is returned instead.
 */
public class ParseUtil {

    private static final Pattern URL = Pattern.compile("(https?://|www\\.)[^\\s\\u4e00-\\u9fa5\"'<>\\[\\]]+",
            Pattern.CASE_INSENSITIVE);

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isNotEmpty(String text) {
        return !isEmpty(text);
    }

    public static int toInt(String text) {
        return toInt(text, 0);
    }

    /**
     * text as an int ("12", " 12 ", "12.7" give 12); defValue when it is not a number.
     */
    public static int toInt(String text, int defValue) {
        if (TextUtils.isEmpty(text)) {
            return defValue;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (int) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return defValue;
            }
        }
    }

    public static long toLong(String text) {
        return toLong(text, 0L);
    }

    public static long toLong(String text, long defValue) {
        if (TextUtils.isEmpty(text)) {
            return defValue;
        }
        try {
            return Long.parseLong(text.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(text.trim());
            } catch (NumberFormatException e2) {
                return defValue;
            }
        }
    }

    /**
     * A colour such as "#ff8800", "#80ff8800" or "ff8800"; defColor when there is none.
     */
    public static int parseColor(String color, int defColor) {
        if (TextUtils.isEmpty(color)) {
            return defColor;
        }
        String value = color.trim();
        if (!value.startsWith("#")) {
            value = "#" + value;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return defColor;
        }
    }

    /**
     * A count for display: "" for none, the number up to 9999, then tens of thousands ("1.2w").
     */
    public static String formatCount(int count) {
        if (count <= 0) {
            return "";
        }
        if (count < 10000) {
            return String.valueOf(count);
        }
        return String.format(Locale.US, "%.1fw", count / 10000f);
    }

    /**
     * The first link in text ("http://...", "https://..." or "www...."); "" when there is none.
     */
    public static String findUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        Matcher matcher = URL.matcher(text);
        if (!matcher.find()) {
            return "";
        }
        String url = matcher.group();
        if (url.toLowerCase(Locale.US).startsWith("www.")) {
            url = "http://" + url;
        }
        return url;
    }

    /**
     * name ending in suffix (added when it does not end so already).
     */
    public static String appendSuffix(String name, String suffix) {
        if (name == null) {
            return suffix;
        }
        if (suffix == null || name.endsWith(suffix)) {
            return name;
        }
        return name + suffix;
    }
}
