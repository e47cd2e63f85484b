package com.ralvodor.classlife;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.BigImageActivity;
import com.ralvodor.media.MediaTestKit;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.v3.present.ClassLifePresenter;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import base.app.util.SharedPrefs;
import pull.adapter.HeaderFooterAdapter;
import pull.pullableview.RefreshLayout;
import server.ApiServer;

import static org.junit.Assert.assertTrue;

/** What the class tab's tests share: the signed-in parent 1001, the main screen on the class tab. */
final class ClassKit {
    private ClassKit() {
    }

    /** A test signed in as the parent against the stand-in, its screens closed after. */
    public abstract static class SignedIn {
        protected ApiServer server;

        @Before
        public void setUp() throws Exception {
            server = signedIn();
        }

        @After
        public void tearDown() {
            closeAll();
        }
    }

    static ApiServer signedIn() throws Exception {
        ApiServer server = ApiServer.start();
        SharedPrefs.removeSharedPrefs(RuntimeEnvironment.getApplication());
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", "1001");
        SharedPrefs.putString("accesstoken", "t1001");
        ClassLifePresenter.currentClass = null;
        // the repeat guards keep their last times from the test before (one on another clock)
        java.lang.reflect.Field last = com.ralvodor.util.FastClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        last = com.ralvodor.fragment.ClassChatListFragment.class.getDeclaredField("lastRefreshTime");
        last.setAccessible(true);
        last.setLong(null, 0);
        return server;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets time pass (a second), so the next tap is not taken for a repeat. */
    static void later() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Lets the answers already asked for arrive. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Waits until no request is out and every answer has been handled, as a user waits for the
     * screen to finish loading (the class list's answer asks for page one again, after the page one
     * that came with it: a tap before that answer is undone by it).
     */
    static void loaded() throws Exception {
        java.lang.reflect.Field client = com.ralvodor.http.HttpManager.class.getDeclaredField("client");
        client.setAccessible(true);
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) client.get(com.ralvodor.http.HttpManager.getInstance())).dispatcher();
        // a call counts until its answer is posted to the main thread; the answer may ask for more
        waitFor(() -> {
            ShadowLooper.idleMainLooper();
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
                return false;
            }
            ShadowLooper.idleMainLooper();
            return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        });
    }

    private static final List<ActivityController<?>> OPEN = new ArrayList<>();

    static ClassGuideFragmentAty classTab() {
        return open(ClassGuideFragmentAty.class, new Intent().putExtra("Class", "ClassHome"));
    }

    /** Starts a screen; closeAll() ends it after the test (the event bus keeps its pages otherwise). */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPEN.add(controller);
        layout(controller.get());
        return controller.get();
    }

    /** Ends one screen opened with open(), as leaving it does. */
    static void close(Activity activity) {
        for (ActivityController<?> controller : OPEN) {
            if (controller.get() == activity) {
                controller.pause().stop().destroy();
                OPEN.remove(controller);
                return;
            }
        }
    }

    static void closeAll() {
        for (ActivityController<?> controller : OPEN) {
            controller.pause().stop().destroy();
        }
        OPEN.clear();
    }

    static void layout(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    static RefreshLayout list(Activity main) {
        return main.findViewById(R.id.lv_class_list);
    }

    /** The rows of the class timeline (without the list's headers and footers). */
    @SuppressWarnings("unchecked")
    static List<ClassLifeBean> rows(Activity main) {
        RecyclerView.Adapter adapter = list(main).getRecyclerView().getAdapter();
        if (!(adapter instanceof HeaderFooterAdapter)) {
            return new ArrayList<>();
        }
        return ((HeaderFooterAdapter<ClassLifeBean>) adapter).getItems();
    }

    /** The posts shown (one row a post: the row that carries its author and text). */
    static List<String> posts(Activity main) {
        List<String> ids = new ArrayList<>();
        for (ClassLifeBean row : rows(main)) {
            String id = row.getTimelineId();
            if (!id.isEmpty() && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /** The view of the timeline's row at index (of rows()), scrolled into sight. */
    static View row(Activity main, int index) {
        RecyclerView rv = list(main).getRecyclerView();
        int position = ((HeaderFooterAdapter<?>) rv.getAdapter()).getHeaderCount() + index;
        rv.scrollToPosition(position);
        layout(main);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The index (in rows()) of the first row of post timelineid that satisfies the test. */
    static int rowOf(Activity main, String timelineid, java.util.function.Predicate<ClassLifeBean> test) {
        List<ClassLifeBean> rows = rows(main);
        for (int i = 0; i < rows.size(); i++) {
            if (timelineid.equals(rows.get(i).getTimelineId()) && test.test(rows.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The screen the activity started last (each one once). */
    static Intent started(Activity activity) {
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertTrue("nothing started", next != null);
        return next;
    }

    /** Opens the first picture of post 7 on the class tab and shares it to 微信: the share intent sent. */
    static Intent sharePicture(Activity main) throws Exception {
        MediaTestKit.shareAppsInstalled();
        waitFor(() -> posts(main).size() == 10);
        row(main, rowOf(main, "7", r -> r.vpics != null)).findViewById(R.id.img_0).performClick();
        BigImageActivity viewer = open(BigImageActivity.class, started(main));
        viewer.findViewById(R.id.text_share_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.grid_share) != null);
        MediaTestKit.shareTo("微信");
        return MediaTestKit.nextIntent(viewer);
    }

    /** Clicks the shown text view under root whose text is text (or its row); whether there was one. */
    static boolean clickText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            // the text's row takes the tap when the text itself has no listener
            View target = root;
            while (!target.hasOnClickListeners() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            (target.hasOnClickListeners() ? target : root).performClick();
            return true;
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

    /** Clicks the row of text in the dialog shown last. */
    static void clickInDialog(int text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue("no " + RuntimeEnvironment.getApplication().getString(text),
                clickText(dialog.getWindow().getDecorView(), RuntimeEnvironment.getApplication().getString(text)));
    }

    /** Clicks the part of a reply's text (a LinkSpan) of the given type: 1 the replier, 2 the quoted member, -1 the text. */
    static void clickSpan(TextView view, int type) {
        android.text.Spanned text = (android.text.Spanned) view.getText();
        for (com.ralvodor.view.LinkSpan span : text.getSpans(0, text.length(), com.ralvodor.view.LinkSpan.class)) {
            if (span.getType() == type) {
                span.onClick(view);
                return;
            }
        }
        throw new AssertionError("no part " + type + " in " + text);
    }

    /** The index of the row with the author and text of post timelineid. */
    static int itemRow(Activity main, String timelineid) {
        return rowOf(main, timelineid, r -> r.getItemViewType(0) == 0);
    }

    /** The first view under root with the id whose tag (the tag under key, or the view's own tag when 0) passes the test. */
    static View tagged(View root, int id, int key, java.util.function.Predicate<Object> test) {
        if (root.getId() == id && test.test(key == 0 ? root.getTag() : root.getTag(key))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = tagged(((ViewGroup) root).getChildAt(i), id, key, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** All the texts on screen under view, joined. */
    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && view.isShown()) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /** A finger drag on view from y0 to y1. */
    static void drag(View view, float y0, float y1) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, y1, 0));
    }
}
