package com.ralvodor.module.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.ralvodor.R;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.v3.present.ClassLifePresenter;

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

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What the home tab's tests share: the signed-in user, the home tab, waiting for the stand-in, tapping. */
public final class HomeTests {
    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    private HomeTests() {
    }

    /** A test signed in as 1001 against the API stand-in, its screens ended and signed out after. */
    public abstract static class SignedIn {
        protected Application app;
        protected ApiServer server;

        @Before
        public void signedIn() throws Exception {
            server = ApiServer.start();
            app = RuntimeEnvironment.getApplication();
            signIn(app);
        }

        @After
        public void signOut() {
            HomeTests.signOut(app);
        }
    }

    /** Signed in as 1001 (token t1001), as after a sign-in. */
    public static void signIn(Application app) throws Exception {
        SharedPrefs.removeSharedPrefs(app);
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", "1001");
        SharedPrefs.putString("accesstoken", "t1001");
        SharedPrefs.putString("mobile", "13800138000");
        ClassLifePresenter.currentClass = null;
        // the repeat-tap guard keeps the time of the last tap of the test before, on another clock
        Field last = FastClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
    }

    /** Ends the screens the test opened (the event bus keeps their pages otherwise) and signs out. */
    public static void signOut(Application app) {
        for (ActivityController<?> controller : OPEN) {
            controller.pause().stop().destroy();
        }
        OPEN.clear();
        LoginHelper.logout(app);
    }

    /** The main screen on the home tab, laid out. */
    public static ClassGuideFragmentAty homeTab() {
        ActivityController<ClassGuideFragmentAty> controller = Robolectric.buildActivity(ClassGuideFragmentAty.class,
                new Intent().putExtra("Class", "Home")).setup();
        OPEN.add(controller);
        layout(controller.get());
        return controller.get();
    }

    public static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** Shows the home tab's page index and gives its fragment once its view is made. */
    public static Fragment page(Activity main, int index) throws InterruptedException {
        ViewPager pager = main.findViewById(R.id.viewPager);
        waitFor(() -> pager.isShown() && pager.getAdapter() != null && pager.getAdapter().getCount() > index);
        pager.setCurrentItem(index, false);
        layout(main);
        Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(index);
        waitFor(() -> page.getView() != null);
        layout(main);
        return page;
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

    /** A finger drag on the view from y0 to y1 (down when y1 is larger, up when smaller). */
    public static void drag(View view, int y0, int y1) {
        long t = SystemClock.uptimeMillis();
        int step = y1 > y0 ? 50 : -50;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1, y = y0 + step; (y1 - y) * step >= 0; i++, y += step) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, y1, 0));
    }

    /** The screen the activity started last. */
    public static Intent started(Activity activity) {
        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", next);
        return next;
    }
}
