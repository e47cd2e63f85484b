package com.ralvodor.skinchange;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.ralvodor.R;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;

import base.app.util.SharedPrefs;

/**
 * The kindergarten skins: a kindergarten may have its own style (colors, logos). The style of a
 * kindergarten is kept in the preferences under "KINDERGARTEN_STYLE_" + id; a kindergarten without
 * one (null) uses the app's own look.
 */
public class SkinManager {
    public static final String KEY_STYLE_PREFIX = "KINDERGARTEN_STYLE_";
    public static final String KEY_CURRENT = "SKIN_KINDERGARTEN_ID";

    private static final SparseArray<KindergartenStyleBean> CACHE = new SparseArray<>();
    private static final Gson GSON = new Gson();

    /** Switches to the skin of this kindergarten (0: none). */
    public static void applyKindergartenSkin(int kindergartenId) {
        SharedPrefs.putInt(KEY_CURRENT, kindergartenId);
    }

    public static int getKindergartenId() {
        return SharedPrefs.getInt(KEY_CURRENT, 0);
    }

    /** Keeps the style of the kindergarten as the server gave it (null: none). */
    public static synchronized void setKindergartenStyle(int kindergartenId, KindergartenStyleBean style) {
        CACHE.remove(kindergartenId);
        SharedPrefs.putString(KEY_STYLE_PREFIX + kindergartenId, style == null ? null : GSON.toJson(style));
    }

    /** The style of the kindergarten whose skin is in use, or null. */
    public static KindergartenStyleBean getKindergartenStyle(Context context) {
        return getKindergartenStyle(context, getKindergartenId());
    }

    public static synchronized KindergartenStyleBean getKindergartenStyle(Context context, int kindergartenId) {
        if (kindergartenId <= 0) {
            return null;
        }
        KindergartenStyleBean style = CACHE.get(kindergartenId);
        if (style != null) {
            return style;
        }
        String json = SharedPrefs.getString(KEY_STYLE_PREFIX + kindergartenId, "");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            style = GSON.fromJson(json, KindergartenStyleBean.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
        if (style != null) {
            CACHE.put(kindergartenId, style);
        }
        return style;
    }

    /** The skin's main color (its navigation bar color), or the app's own. */
    public static int getSkinColor(Context context) {
        int fallback = ContextCompat.getColor(context, R.color.toolbar_selected);
        KindergartenStyleBean style = getKindergartenStyle(context);
        if (style == null || TextUtils.isEmpty(style.navColor)) {
            return fallback;
        }
        try {
            return Color.parseColor(style.navColor);
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
