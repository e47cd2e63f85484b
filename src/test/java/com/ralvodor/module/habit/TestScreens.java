package com.ralvodor.module.habit;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.bumptech.glide.Glide;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.helper.MapConfig;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static org.junit.Assert.assertTrue;

/**
 * What the tests of habits, lessons, quick letters and notifications share: a signed-in parent,
 * screens opened the way the app opens them and closed after the test (the event bus is static,
 * so an open screen would hear the next test's events), and waiting for the stand-in's answers.
 */
public final class TestScreens {
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private TestScreens() {
    }

    /** A signed-in parent whose baby 11 is in class checkin 11. */
    public static ApiServer signedIn() throws Exception {
        ApiServer server = ApiServer.start();
        Glide.tearDown();
        Application app = RuntimeEnvironment.getApplication();
        SharedPrefs.removeSharedPrefs(app);
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", "1001");
        SharedPrefs.putString("accesstoken", "t1001");
        SharedPrefs.putBoolean("habit_guide_shown", true);
        CheckinClassBean baby = new CheckinClassBean();
        baby.checkinid = "11";
        baby.babyId = "11";
        baby.babyName = "乐乐";
        baby.classname = "小一班";
        MapConfig.babyCheckinClassList.clear();
        MapConfig.babyCheckinClassList.add(baby);
        return server;
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPEN.add(controller);
        return controller.get();
    }

    /** Closes the screens the test opened, once the answers they wait for are in. */
    public static void closeAll() {
        // answers still on their way land while their screens are open
        for (int i = 0; i < 20; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
            ShadowLooper.idleMainLooper();
        }
        for (ActivityController<?> controller : OPEN) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        OPEN.clear();
    }

    /** Steps the clock while answers from the stand-in arrive in real time. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }
}
