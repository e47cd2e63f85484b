package com.ralvodor.module.coupon;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.module.coupon.activity.CouponCenterActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.UrlRouter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What the coupon tests share: the stand-in, a signed-in parent (1001), and ways to read and tap lists. */
abstract class CouponTest {
    ApiServer server;
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        SharedPrefs.removeSharedPrefs(RuntimeEnvironment.getApplication());
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", "1001");
        SharedPrefs.putString("accesstoken", "t1001");
        // the clock starts again each test, the last tap time does not
        Field last = FastClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /**
     * Closes this test's screens: the event bus and the image loader would otherwise still reach
     * them in the next test.
     */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : OPENED) {
            screen.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** Steps the clock while answers from the stand-in arrive in real time. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A tap, a second after the last one. */
    static void tap(View v) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(v.performClick());
    }

    /** The names of a list's coupon rows, in order. */
    static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            TextView name = list.getAdapter().getView(p, null, list).findViewById(R.id.tv_coupon_name);
            if (name != null) {
                out.add(name.getText().toString());
            }
        }
        return out;
    }

    /** The row of the list showing the coupon of that name. */
    static View row(ListView list, String couponName) {
        for (int p = 0; p < list.getAdapter().getCount(); p++) {
            View v = list.getAdapter().getView(p, null, list);
            TextView name = v.findViewById(R.id.tv_coupon_name);
            if (name != null && name.getText().toString().equals(couponName)) {
                return v;
            }
        }
        throw new AssertionError("no row " + couponName + " in " + names(list));
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The screen the activity started last, which must be of the given class. */
    static Intent started(Activity from, Class<?> screen) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the coupon centre the way its link does from the main screen, and waits for its first page. */
    static CouponCenterActivity openCentreByLink() throws InterruptedException {
        ClassGuideFragmentAty main = open(new Intent(), ClassGuideFragmentAty.class);
        assertTrue(UrlRouter.open(main, "exampleapp://couponCenter"));
        CouponCenterActivity centre = open(started(main, CouponCenterActivity.class), CouponCenterActivity.class);
        ListView list = ((CusRelativeLayout) centre.findViewById(R.id.rel_parent)).listView;
        waitFor(() -> names(list).size() > 0);
        return centre;
    }

    static <T extends Activity> T open(Intent intent, Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        OPENED.add(controller);
        return controller.get();
    }
}
