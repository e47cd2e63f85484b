package com.ralvodor.media;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.widget.GridView;

import com.ralvodor.R;
import com.ralvodor.activity.BabyMemoryAty;
import com.ralvodor.bean.ShareForm;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.util.FastClickUtil;
import com.umeng.socialize.PlatformConfig;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static org.junit.Assert.assertTrue;

/** What the media tests share: the stand-in started, a signed-in user, waiting and following screens. */
public final class MediaTestKit {
    private MediaTestKit() {
    }

    /** The stand-in with fresh data and the account of data.json signed in (as LoginActivity leaves it). */
    public static void signedIn() throws Exception {
        ApiServer.start();
        Field lastTap = FastClickUtil.class.getDeclaredField("lastClickTime");
        lastTap.setAccessible(true);
        lastTap.setLong(null, 0); // a tap in an earlier test is no repeat of one in this test
        SharedPrefs.removeSharedPrefs(RuntimeEnvironment.getApplication());
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", "1001");
        SharedPrefs.putString("accesstoken", "t1001");
        SharedPrefs.putString("mobile", "13800138000");
    }

    /** The main screen as sign-in opens it, once its home tab has the user's classes from the stand-in. */
    public static ClassGuideFragmentAty mainScreen() throws Exception {
        MapConfig.checkinClassList.clear(); // static: a list from the test before
        ClassGuideFragmentAty main = Robolectric.buildActivity(ClassGuideFragmentAty.class, new Intent()).setup().get();
        waitFor(() -> !MapConfig.checkinClassList.isEmpty());
        return main;
    }

    /** The baby's album as the user opens it: the main screen, then 我的, then 宝宝记忆. */
    public static BabyMemoryAty openAlbum() throws Exception {
        ClassGuideFragmentAty main = mainScreen();
        clickText(main.findViewById(R.id.main_tabs), main.getString(R.string.main_tab_me));
        main.findViewById(R.id.userhome_memory).performClick();
        return next(main, BabyMemoryAty.class);
    }

    /** Steps the clock while answers from the stand-in arrive in real time. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** The screen the activity starts next (waiting for it), itself started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertTrue(intent.toString(), intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static Intent nextIntent(Activity from) throws Exception {
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return Shadows.shadowOf(from).getNextStartedActivity();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of view id in row i of a list screen. */
    public static String rowText(Activity list, int i, int id) {
        ListView view = (ListView) list.findViewById(com.ralvodor.R.id.list);
        return view.getAdapter().getCount() <= i ? "" : text(view.getAdapter().getView(i, null, view), id);
    }

    /** Clicks row i of a list screen once it has rows. */
    public static void clickRow(Activity list, int i) throws Exception {
        ListView view = (ListView) list.findViewById(com.ralvodor.R.id.list);
        waitFor(() -> view.getAdapter().getCount() > i);
        view.performItemClick(view.getAdapter().getView(i, null, (ViewGroup) view), i, i);
    }

    /** Clicks the view showing text under root (a dialog's or screen's window); false when none. */
    public static boolean clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (clickText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void clickInLatestDialog(String text) {
        assertTrue(text, clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text));
    }

    /** The share apps installed and their keys set (the manifest's WX_APP_ID, QQ_APP_ID, SINA_APP_KEY). */
    public static void shareAppsInstalled() {
        PlatformConfig.setWeixin("wx-local", "local");
        PlatformConfig.setQQZone("qq-local", "local");
        PlatformConfig.setSinaWeibo("sina-local", "local", "");
        ShadowPackageManager pm = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        for (String app : new String[]{"com.tencent.mm", "com.tencent.mobileqq", "com.sina.weibo"}) {
            ComponentName share = new ComponentName(app, app + ".Share");
            pm.addActivityIfNotPresent(share);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("*/*");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new IllegalStateException(e);
            }
            pm.addIntentFilterForActivity(share, filter);
        }
    }

    /** Taps the platform named name in the share dialog that shows. */
    public static void shareTo(String name) {
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(com.ralvodor.R.id.grid_share);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ShareForm) grid.getAdapter().getItem(i)).name.equals(name)) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
                return;
            }
        }
        throw new AssertionError("no " + name + " in the share dialog");
    }

    /** A picture of w x h pixels on the device (outside the app's folder), its path. */
    public static String localPicture(int w, int h) throws Exception {
        File file = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
