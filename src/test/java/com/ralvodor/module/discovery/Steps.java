package com.ralvodor.module.discovery;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import base.app.util.SharedPrefs;

import static org.junit.Assert.assertTrue;

/** What the community tests share: a signed-in parent, and waiting for the stand-in's answers. */
final class Steps {
    private Steps() {
    }

    static void signIn() {
        SharedPrefs.removeSharedPrefs(RuntimeEnvironment.getApplication());
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", "1001");
        SharedPrefs.putString("accesstoken", "t1001");
    }

    /** Steps the clock while answers from the stand-in arrive in real time. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A rapid second tap is ignored by the app's fast-click guard; this lets time pass. */
    static void pause() {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    /** The list's own adapter, under its headers and footers. */
    static Object adapterOf(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** The row view of an item of the list (not of its headers). */
    static View row(ListView list, int item) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + item, null, list);
    }

    /** Pulls the list down far enough to refresh it. */
    static void pullToRefresh(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 200; y <= 900; y += 100) {
            list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** Taps the list's "load more" footer, as scrolling to the end does. */
    static void loadMore(ListView list) {
        ((ViewGroup) footer(list)).getChildAt(0).performClick();
    }

    /** The text of the list's "load more" footer. */
    static String footerText(ListView list) {
        ViewGroup content = (ViewGroup) ((ViewGroup) footer(list)).getChildAt(0);
        return ((android.widget.TextView) content.getChildAt(1)).getText().toString();
    }

    /** The list's own footer row (its "load more" row). */
    private static View footer(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter.getView(adapter.getHeadersCount() + adapter.getWrappedAdapter().getCount(), null, list);
    }
}
