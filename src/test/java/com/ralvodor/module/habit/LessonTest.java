/*
 * Robolectric tests of the course screens, run against a local ApiServer that setUp starts in a
 * signed-in state for baby and class checkin 11. Screens are opened through TestScreens, and
 * tearDown destroys them after each test. One test goes from the course list into the catalog and
 * checks its counts, its progress bar and the intents that its rows, banner and button start.
 * Another keeps a catalog open beside a lesson page and calls the page's script methods from a
 * background thread, checking the dialogs and intents that follow. The rest cover the signed-out
 * course list and the clamping in RatioUtils.ratio.
 */
package com.ralvodor.module.habit;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.activity.HuatiListActivity;
import com.ralvodor.list.HabitItemList;
import com.ralvodor.module.habit.activity.LessonCatalogActivity;
import com.ralvodor.module.habit.activity.LessonWebActivity;
import com.ralvodor.module.habit.activity.MyLessonActivity;
import com.ralvodor.module.habit.view.HabitProgress;
import com.ralvodor.util.RatioUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.module.habit.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

/** A child's courses (MyLessonActivity), a course's catalog (LessonCatalogActivity) and its lesson pages. */
@RunWith(RobolectricTestRunner.class)
public class LessonTest {
    /**
     * Handle on the local ApiServer, used to edit its tables during a test, for example to mark a
     * unit done in course_users.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestScreens.signedIn();
    }

    @After
    public void tearDown() {
        // Destroys every screen that TestScreens.open created in this test, so none of them hears
        // events posted in the next test.
        TestScreens.closeAll();
    }

    /**
     * Reads a view's text by id; a view that is not a TextView fails with a ClassCastException.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static float progress(LessonCatalogActivity catalog) throws Exception {
        // HabitProgress exposes no getter here, so its private float progress is read by
        // reflection; renaming that field or changing its type breaks this helper.
        Field progress = HabitProgress.class.getDeclaredField("progress");
        progress.setAccessible(true);
        return progress.getFloat(catalog.findViewById(R.id.habitProgress));
    }

    private static LessonCatalogActivity openCatalog(Intent intent) throws Exception {
        LessonCatalogActivity catalog = TestScreens.open(LessonCatalogActivity.class, intent);
        // The catalog loads its data asynchronously; a non-empty total count marks the load as
        // done, so later assertions see filled views.
        waitFor(() -> text(catalog, R.id.tv_progress_total).length() > 0);
        return catalog;
    }

    @Test
    public void myCourseOpensItsCatalogWithProgressAndItsUnits() throws Exception {
        MyLessonActivity mine = TestScreens.open(MyLessonActivity.class,
                new Intent().putExtra("babyid", "11").putExtra("checkinid", "11"));
        ListView courses = mine.findViewById(R.id.list);
        waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 1);
        // A row's text is the course name, two spaces, then done/total, so 3 of 4 units are done
        // here.
        assertEquals("亲子阅读  3/4", courses.getAdapter().getItem(0));
        // The click starts the catalog; opening the recorded intent lets the catalog receive
        // exactly the extras that the list passes.
        Shadows.shadowOf(courses).performItemClick(0);

        LessonCatalogActivity catalog = openCatalog(Shadows.shadowOf(mine).getNextStartedActivity());
        assertEquals("亲子阅读", text(catalog, R.id.tv_lesson_name));
        assertEquals("3", text(catalog, R.id.tv_progress_done));
        assertEquals("4", text(catalog, R.id.tv_progress_total));
        // 3 done of 4 gives 3/4 = 0.75, the same ratio that RatioUtils.ratio(3, 4) returns in the
        // last test.
        assertEquals(0.75f, progress(catalog), 0.001f);
        ListView units = catalog.findViewById(R.id.listview);
        // The unit list has header views, so unwrapping the HeaderViewListAdapter leaves only the
        // unit rows and index 3 is the fourth unit.
        HabitItemList rows = (HabitItemList) ((HeaderViewListAdapter) units.getAdapter()).getWrappedAdapter();
        assertEquals(4, rows.getCount());
        // the fourth unit, not done yet
        View row = rows.getView(3, null, units);
        assertEquals("画出故事", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        // INVISIBLE rather than VISIBLE marks a unit that is not done; the mark keeps its space in
        // the row.
        assertEquals(View.INVISIBLE, row.findViewById(R.id.tv_status).getVisibility());
        row.performClick();
        Intent page = Shadows.shadowOf(catalog).getNextStartedActivity();
        assertEquals(LessonWebActivity.class.getName(), page.getComponent().getClassName());
        // The unit page is a file served by the local ApiServer, named after course 71 and unit 4.
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/files/course-71-4.html", page.getStringExtra("weburl"));
        assertEquals("71", page.getStringExtra("courseid"));
        // the banner goes on with the first unit not done; the button opens the course's topics
        catalog.findViewById(R.id.iv_banner).performClick();
        // The banner resumes at the first unit not done, which is unit 4, so it starts the same
        // URL as the row.
        assertEquals(page.getStringExtra("weburl"), Shadows.shadowOf(catalog).getNextStartedActivity().getStringExtra("weburl"));
        catalog.findViewById(R.id.btn_more).performClick();
        Intent topics = Shadows.shadowOf(catalog).getNextStartedActivity();
        assertEquals(HuatiListActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals("41", topics.getStringExtra("plate_id"));
    }

    /** A call of the page's script, made on a thread of its own as the web view makes it. */
    private static void fromScript(Runnable call) throws Exception {
        // The page's script methods are called off the main thread and post their UI work; join
        // waits for the call, then idling the main looper runs what it posted, so the dialog or
        // intent exists afterwards.
        Thread script = new Thread(call);
        script.start();
        script.join();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void lessonPageCallsAreShownOnTheScreen() throws Exception {
        // Each screen gets its own copy of this intent, so the weburl extra added for the page
        // never reaches the catalog's intent.
        Intent open = new Intent().putExtra("courseid", "71").putExtra("babyid", "11").putExtra("checkinid", "11");
        LessonCatalogActivity catalog = openCatalog(new Intent(open));
        LessonWebActivity page = TestScreens.open(LessonWebActivity.class,
                new Intent(open).putExtra("weburl", "http://127.0.0.1:" + ApiServer.PORT + "/files/course-71-4.html"));

        // the last unit done: the red flower, and the catalog loads its progress again
        JsonObject done = server.table("course_users").get(0).getAsJsonObject();
        // Marking unit 4 done before the call makes the catalog's reload answer 4 of 4.
        done.getAsJsonArray("done").add("4");
        fromScript(() -> page.showRedFlower("41"));
        Dialog flower = ShadowDialog.getLatestDialog();
        assertEquals(true, flower.isShowing());
        // The catalog's reload is asynchronous, so the test waits for the done count to read 4.
        waitFor(() -> text(catalog, R.id.tv_progress_done).equals("4"));
        flower.findViewById(R.id.btn_share).performClick();
        Intent topics = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(HuatiListActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals("41", topics.getStringExtra("plate_id"));

        fromScript(() -> page.showJoinTheCourse("72"));
        Dialog join = ShadowDialog.getLatestDialog();
        // The join prompt is a new dialog, not the flower dialog reused.
        assertNotSame(flower, join);
        join.findViewById(R.id.btn_go_to_study).performClick();
        Intent other = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(LessonCatalogActivity.class.getName(), other.getComponent().getClassName());
        assertEquals("72", other.getStringExtra("courseid"));

        // no course given: the page's own
        fromScript(() -> page.showCourseCatalogue(""));
        // With an empty id the page falls back to its own courseid extra, 71.
        assertEquals("71", Shadows.shadowOf(page).getNextStartedActivity().getStringExtra("courseid"));

        fromScript(() -> page.newWebview("http://127.0.0.1:" + ApiServer.PORT + "/files/course-71-note.html", "笔记"));
        Intent nested = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(LessonWebActivity.class.getName(), nested.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/files/course-71-note.html", nested.getStringExtra("weburl"));
        assertEquals("笔记", nested.getStringExtra("title"));
        // The nested page inherits the babyid of the page that opened it.
        assertEquals("11", nested.getStringExtra("babyid"));
    }

    @Test
    public void signedOutTheCoursesOnOfferAreListed() throws Exception {
        // Signing out means both hasLogin set to false and an empty access token.
        SharedPrefs.putBoolean("hasLogin", false);
        SharedPrefs.putString("accesstoken", "");
        MyLessonActivity all = TestScreens.open(MyLessonActivity.class, new Intent());
        ListView courses = all.findViewById(R.id.list);
        // Without a baby the screen lists every course on offer, each one with 0 units done.
        waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() == 2);
        assertEquals("亲子阅读  0/4", courses.getAdapter().getItem(0));
        assertEquals("情绪小课堂  0/2", courses.getAdapter().getItem(1));
    }

    @Test
    public void progressRatioStaysWithinZeroAndOne() {
        assertEquals(0.75f, RatioUtils.ratio(3, 4), 0.0001f);
        // Ratios are clamped: 5/4 gives 1, -1/4 gives 0, and a total of 0 gives 0 rather than
        // dividing by zero.
        assertEquals(1f, RatioUtils.ratio(5, 4), 0.0001f);
        assertEquals(0f, RatioUtils.ratio(-1, 4), 0.0001f);
        assertEquals(0f, RatioUtils.ratio(1, 0), 0.0001f);
    }
}
