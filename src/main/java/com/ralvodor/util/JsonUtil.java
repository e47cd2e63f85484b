/*
 * Wraps one shared Gson instance: fromJson with a Class forwards to fromJson with a Type, which
 * returns null for empty input or any parse exception after logging it, and toJson returns an
 * empty string for null or failure.
 */
package com.ralvodor.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * JSON through Gson. Parsing never throws: an empty or malformed text gives null.
 */
public class JsonUtil {

    private static final Gson GSON = new GsonBuilder().create();

    public static <T> T fromJson(String json, Class<T> cls) {
        return fromJson(json, (Type) cls);
    }

    public static <T> T fromJson(String json, Type type) {
        // A null type also gives null instead of reaching Gson.
        if (TextUtils.isEmpty(json) || type == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            LogUtil.error("JsonUtil", "cannot parse " + type + ": " + e.getMessage());
            return null;
        }
    }

    public static String toJson(Object obj) {
        if (obj == null) {
            // Callers cannot tell a null object from a failed write, since both give "".
            return "";
        }
        try {
            return GSON.toJson(obj);
        } catch (RuntimeException e) {
            LogUtil.error("JsonUtil", "cannot write " + obj.getClass() + ": " + e.getMessage());
            return "";
        }
    }
}
