package com.ralvodor.module.home;

import android.app.Application;
import android.view.View;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import base.app.util.SharedPrefs;

import static org.junit.Assert.assertTrue;

/** What the home tab's tests share: the signed-in user, waiting for the stand-in, tapping. */
public final class HomeTests {
    private HomeTests() {
    }

    /** Signed in as 1001 (token t1001), as after a sign-in. */
    public static void signIn(Application app) {
        SharedPrefs.removeSharedPrefs(app);
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", "1001");
        SharedPrefs.putString("accesstoken", "t1001");
        SharedPrefs.putString("mobile", "13800138000");
    }

    /** Steps the main looper while the stand-in answers, until done. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Taps a view once the fast-tap window of the last tap has passed. */
    public static void tap(View view) {
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        view.performClick();
    }
}
