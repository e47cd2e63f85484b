package com.ralvodor.util;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvodor.login.LoginHelper;

import java.util.Collection;
import java.util.List;

/**
 * Drops repeated taps, plus the small checks (empty, equal, signed in) that click handlers make
 * before acting.
 */
public class FastClickUtil {

    /** Taps closer together than this count as one. */
    private static final long MIN_CLICK_INTERVAL = 500;
    private static long lastClickTime;

    /**
     * True when the previous tap was less than 500 ms ago; the caller then ignores this one. A
     * dropped tap does not restart the window.
     */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // a clock behind the last tap (a new process's) starts the window anew
        if (lastClickTime != 0 && now >= lastClickTime && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    public static boolean isEmpty(CharSequence text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isEmpty(Collection<?> list) {
        return ListUtil.isEmpty(list);
    }

    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(CharSequence text) {
        return text == null || text.toString().trim().length() == 0;
    }

    public static boolean isEqual(Object a, Object b) {
        return a == b || (a != null && a.equals(b));
    }

    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    public static boolean isValidIndex(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size();
    }

    public static boolean isLoggedIn() {
        return LoginHelper.isLoggedIn();
    }

    /**
     * True when activity is an instance of the screen class except, which stays open when the
     * others are closed. A null except excludes nothing.
     */
    public static boolean isExcluded(Activity activity, Class<?> except) {
        return activity != null && except != null && except.isInstance(activity);
    }
}
