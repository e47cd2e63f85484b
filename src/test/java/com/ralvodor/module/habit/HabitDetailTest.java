/*
 * Robolectric tests drive the habit detail screen against the local ApiServer that
 * TestScreens.signedIn returns, reading and editing its tables to set up and check each case. Each
 * test opens screens through TestScreens.open and polls with waitFor until the asynchronous load
 * has filled the views. It then taps views and checks the started intents, toasts and server
 * records, and TestScreens.closeAll runs after every test. openDetail, button and text are static
 * so HabitShareTest can reach a loaded detail the same way.
 */
package com.ralvodor.module.habit;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.activity.HuatiListActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.module.habit.activity.HabitAnimationActivity;
import com.ralvodor.module.habit.activity.HabitBabySelectActivity;
import com.ralvodor.module.habit.activity.HabitInfoDetailActivity;
import com.ralvodor.module.habit.view.SerialAvatorView;
import com.ralvodor.sharelibrary.view.RefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.module.habit.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A habit's detail (HabitInfoDetailActivity with HabitDetailPresenter) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HabitDetailTest {
    /**
     * Kept from signedIn; tests query its tables with find and table, and buttonFollowsTheDays
     * edits the object find returns and expects the next load to show the change.
     */
    private ApiServer server;
    /**
     * Used to resolve string resources, so expected labels and toasts follow the app's own
     * strings.
     */
    private Application app;

    /** The detail screen of a habit of baby 11, loaded. */
    static HabitInfoDetailActivity openDetail(String templateId) throws Exception {
        // The intent carries checkin id 11, the template id, baby id 11 and the baby's name; the
        // button is empty until the habit loads (see withoutTemplateOrClass), so a non-empty label
        // is the sign the load finished.
        HabitInfoDetailActivity detail = TestScreens.open(HabitInfoDetailActivity.class, new Intent()
                .putExtra("checkinid", "11").putExtra("HABIT_TEMPLATEID", templateId)
                .putExtra("babyid", "11").putExtra("BABY_NAME", "乐乐"));
        waitFor(() -> button(detail).getText().length() > 0);
        return detail;
    }

    static Button button(HabitInfoDetailActivity detail) {
        return detail.findViewById(R.id.habit_detail_button);
    }

    /**
     * Casts the view to TextView, so an id of any other kind of view fails with
     * ClassCastException.
     */
    static String text(HabitInfoDetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() {
        TestScreens.closeAll();
    }

    @Before
    public void setUp() throws Exception {
        // Each test signs in anew before any screen opens, since the screens' requests depend on
        // it.
        server = TestScreens.signedIn();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void babysHabitOpensItsDaysAndPostsAndTodayIsCheckedOff() throws Exception {
        // Tapping an item in Robolectric only records the intent, so the test reads it and opens
        // the detail itself with that same intent.
        HabitBabySelectActivity select = TestScreens.open(HabitBabySelectActivity.class, new Intent());
        ListView habits = select.findViewById(R.id.list);
        // The list must hold both habits before the tap, or item 0 may not exist yet.
        waitFor(() -> habits.getAdapter().getCount() == 2);
        Shadows.shadowOf(habits).performItemClick(0);
        Intent open = Shadows.shadowOf(select).getNextStartedActivity();
        assertEquals("11", open.getStringExtra("HABIT_TEMPLATEID"));
        assertEquals("501", open.getStringExtra("HABIT_TASKID"));

        HabitInfoDetailActivity detail = TestScreens.open(HabitInfoDetailActivity.class, open);
        waitFor(() -> button(detail).getText().length() > 0);
        assertEquals("早睡早起 · 今日打卡", button(detail).getText().toString());
        assertTrue(button(detail).isEnabled());
        assertEquals("已坚持2天", text(detail, R.id.habit_detail_day_info));
        assertEquals("2位小朋友参与了早睡早起", text(detail, R.id.habit_detail_join_children));
        SerialAvatorView avatars = detail.findViewById(R.id.habit_detail_avatars);
        waitFor(() -> avatars.getChildCount() == 2);
        // Running the main looper lets the layout pass measure the avatars that were just added,
        // so the second one has a width.
        ShadowLooper.idleMainLooper();
        assertTrue(avatars.getChildAt(1).getMeasuredWidth() > 0);
        // the posts about the habit, 20 a page, the next page on pulling up
        ListView posts = detail.findViewById(R.id.habit_detail_list);
        // The adapter is set only after the first page arrives, so it is checked for null before
        // counting; the first page holds 20 posts.
        waitFor(() -> posts.getAdapter() != null && countPosts(posts) == 20);
        ((ViewGroup) ((RefreshListView) posts).getListViewFooter()).getChildAt(0).performClick();
        // Clicking the footer asks for the next page; 22 means the second page added two posts to
        // the twenty.
        waitFor(() -> countPosts(posts) == 22);
        detail.findViewById(R.id.habit_detail_instructions).performClick();
        // Both links open a web screen whose weburl points at a file on the local server at
        // ApiServer.PORT.
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/files/habit-11-desc.html",
                Shadows.shadowOf(detail).getNextStartedActivity().getStringExtra("weburl"));
        detail.findViewById(R.id.habit_detail_daily_article).performClick();
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/files/habit-11-article.html",
                Shadows.shadowOf(detail).getNextStartedActivity().getStringExtra("weburl"));
        detail.findViewById(R.id.habit_detail_topics).performClick();
        Intent topics = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(HuatiListActivity.class.getName(), topics.getComponent().getClassName());
        assertEquals("31", topics.getStringExtra("plate_id"));

        // 50103 fits the form taskid * 100 + n checked in the joining test: 501 * 100 + 3, the day
        // after the two recorded ones.
        button(detail).performClick();
        Intent anim = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(HabitAnimationActivity.class.getName(), anim.getComponent().getClassName());
        assertEquals(50103, anim.getIntExtra("HABIT_SUBTASKID", 0));
        HabitAnimationActivity animation = TestScreens.open(HabitAnimationActivity.class, anim);
        // Finishing the animation records the check-in; afterwards the task holds three records
        // instead of two.
        animation.findViewById(R.id.habit_anim_finish).performClick();
        waitFor(animation::isFinishing);
        assertEquals(app.getString(R.string.habit_checked), ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.find("habit_tasks", "taskid", "501").getAsJsonArray("records").size());
        // the detail loads again: today is done
        waitFor(() -> !button(detail).isEnabled());
        assertEquals("今日已打卡", button(detail).getText().toString());
        assertEquals("已坚持3天 · 今日已打卡", text(detail, R.id.habit_detail_day_info));
    }

    /**
     * A ListView with headers or footers wraps its adapter, so the count includes them; for
     * example 20 posts with one header and one footer count as 22, and this returns 20.
     */
    private static int countPosts(ListView posts) {
        return posts.getAdapter().getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount();
    }

    @Test
    public void joiningDrawsTheHabitAndOpensTodaysAnimation() throws Exception {
        HabitInfoDetailActivity detail = openDetail("12");
        // Baby 11 has no task for template 12 yet, so the button offers to start the habit.
        assertEquals(app.getString(R.string.habit_info_start), button(detail).getText().toString());
        button(detail).performClick();
        // The join request answers asynchronously, and the animation starts only after it, so the
        // test waits for the start before reading the server.
        waitFor(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        JsonObject task = server.find("habit_tasks", "templateid", "12");
        assertEquals("11", task.get("checkinid").getAsString());
        Intent anim = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(HabitAnimationActivity.class.getName(), anim.getComponent().getClassName());
        // Joining creates the task, and the animation opens on its first day: taskid * 100 + 1.
        assertEquals(task.get("taskid").getAsInt() * 100 + 1, anim.getIntExtra("HABIT_SUBTASKID", 0));
        assertEquals("12", anim.getStringExtra("HABIT_TEMPLATEID"));
        // joined: today's button, and a second tap opens the animation without drawing again
        waitFor(() -> button(detail).getText().toString().equals("自己吃饭 · 今日打卡"));
        // After joining, the button opens the animation again; the table still has three rows, so
        // this second tap created no new task.
        button(detail).performClick();
        assertEquals(HabitAnimationActivity.class.getName(),
                Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        assertEquals(3, server.table("habit_tasks").size());
    }

    @Test
    public void withoutTemplateOrClassNothingIsAskedAndFailureShows() throws Exception {
        // Only the checkin id is given, with no template or class, so no load starts; idling the
        // looper runs whatever the screen posted.
        HabitInfoDetailActivity detail = TestScreens.open(HabitInfoDetailActivity.class,
                new Intent().putExtra("checkinid", "11"));
        ShadowLooper.idleMainLooper();
        assertEquals(android.view.View.VISIBLE, detail.findViewById(R.id.habit_detail_fail).getVisibility());
        // An empty label is what openDetail's waitFor would never get past, so this test reads the
        // views directly.
        assertEquals("", button(detail).getText().toString());
    }

    @Test
    public void buttonFollowsTheDays() throws Exception {
        JsonObject task = server.find("habit_tasks", "taskid", "501");
        // every day checked, the habit is over
        task.addProperty("today", 22);
        com.google.gson.JsonArray records = new com.google.gson.JsonArray();
        for (int order = 1; order <= 21; order++) {
            JsonObject record = new JsonObject();
            record.addProperty("order", order);
            record.addProperty("recordid", 9100 + order);
            records.add(record);
        }
        task.add("records", records);
        HabitInfoDetailActivity done = openDetail("11");
        assertFalse(button(done).isEnabled());
        assertEquals(app.getString(R.string.habit_info_done), button(done).getText().toString());
        // the last day, checked
        task.addProperty("today", 21);
        HabitInfoDetailActivity last = openDetail("11");
        assertEquals(app.getString(R.string.habit_info_done), button(last).getText().toString());
        // a checked day before the last
        task.addProperty("today", 5);
        HabitInfoDetailActivity today = openDetail("11");
        assertEquals(app.getString(R.string.habit_info_today_done), button(today).getText().toString());
        assertNull(Shadows.shadowOf(today).peekNextStartedActivity());
    }
}
