/*
 * Tests the notifications tab end to end under Robolectric, against the ApiServer fixture that
 * TestScreens.signedIn returns. Each test opens ClassGuideFragmentAty on its "Notification" class
 * and reaches the pager's NotificationFragment pages through the adapter. Because the pages load
 * asynchronously, each test polls with waitFor until the expected counts appear. setUp must run
 * before openTab, since the screen loads from that server, and tearDown calls TestScreens.closeAll
 * after every test.
 */
package com.ralvodor.notification;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.module.habit.TestScreens;
import com.ralvodor.module.notification.NotificationFragment;
import com.ralvodor.module.notification.NotificationTabFragment;
import com.ralvodor.view.SlidingTabLayout;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.module.habit.TestScreens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The notifications tab of the main screen (NotificationTabFragment, NotificationFragment, NotificationLoader). */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * Fixture whose "notifications" table the tests read and empty; its PORT also builds the
     * expected address of a notification's page.
     */
    private ApiServer server;
    /**
     * Set only by openTab, so it is null in a test until openTab has run.
     */
    private ClassGuideFragmentAty main;

    @Before
    public void setUp() throws Exception {
        server = TestScreens.signedIn();
    }

    @After
    public void tearDown() {
        TestScreens.closeAll();
    }

    private ViewPager openTab() {
        // The "Class" extra picks the fragment the activity shows, and the next line expects it
        // under the tag "Notification".
        main = TestScreens.open(ClassGuideFragmentAty.class, new Intent().putExtra("Class", "Notification"));
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("Notification");
        assertTrue(tab instanceof NotificationTabFragment);
        return tab.getView().findViewById(R.id.viewPager);
    }

    private static NotificationFragment page(ViewPager pager, int index) {
        // The tests use index 0 as the all page and index 1 as the homework page; the cast assumes
        // a FragmentStatePagerAdapter.
        return (NotificationFragment) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(index);
    }

    @Test
    public void allTenAPageWithMoreAndHomeworkOnItsOwnTab() throws Exception {
        ViewPager pager = openTab();
        NotificationFragment all = page(pager, 0);
        // The adapter exists only after the first answer arrives, so both conditions are polled.
        // The first request fills ten rows, and "more" then adds the remaining three, giving 13.
        waitFor(() -> all.adapter != null && all.adapter.getCount() == 10);
        assertEquals("通知：第14条", all.adapter.getItem(0).title); // newest first
        // more, after the last one shown
        ((ViewGroup) all.listView.getListViewFooter()).getChildAt(0).performClick();
        waitFor(() -> all.adapter.getCount() == 13);
        assertEquals("101", all.adapter.getItem(12).id);

        NotificationFragment homework = page(pager, 1);
        waitFor(() -> homework.adapter != null && homework.adapter.getCount() == 4);
        for (int i = 0; i < 4; i++) {
            assertTrue(homework.adapter.getItem(i).title.startsWith("作业"));
        }
        // the tab bar's notification label shows how many of all wait to be acknowledged, whichever
        // page answered last
        int noAck = 0;
        for (com.google.gson.JsonElement e : server.table("notifications")) {
            // Because + binds before == and the ternary, a row counts only when ack + expired is
            // 0. For example, ack 0 and expired 1 give 1, which is not counted.
            noAck += e.getAsJsonObject().get("ack").getAsInt() + e.getAsJsonObject().get("expired").getAsInt() == 0 ? 1 : 0;
        }
        String label = "通知(" + noAck + ")";
        // Reloading the homework page makes it the last to answer, yet the label must still count
        // every notification.
        homework.loader.loadFirstPage();
        waitFor(() -> label.equals(main.getTabBarView().anchorView.getText().toString()));
        // a notification with a page opens it
        homework.listView.performItemClick(null, homework.listView.getHeaderViewsCount(), 0);
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/files/notice-112.html", opened.getStringExtra("weburl"));
        assertTrue(MobclickAgent.getEventCount(main, main.getString(R.string.event_list_notification)) > 0);
    }

    @Test
    public void homeworkBadgeIsMarkedReadWhenItsTabIsShown() throws Exception {
        // Seeds the unread flag before the screen opens, so the homework tab starts with a badge.
        SharedPrefs.putBoolean("notification_unread_" + NotificationTabFragment.TAB_UNREAD_KEY, true);
        ViewPager pager = openTab();
        SlidingTabLayout tabs = main.findViewById(R.id.sliding_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("作业", ((TextView) tabs.getTabView(1)).getText().toString());
        tabs.getTabView(1).performClick();
        // Runs the queued page change and read marking before the asserts look at them.
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertFalse(NotificationUnreadManager.getInstance().isUnread(NotificationTabFragment.TAB_UNREAD_KEY));
        // Index 2 holds the right-hand compound drawable, where the badge is drawn; null means the
        // badge is gone.
        assertNull(((TextView) tabs.getTabView(1)).getCompoundDrawables()[2]);
        // A second markRead is expected to report false because the key is already read.
        assertFalse(NotificationUnreadManager.getInstance().markRead(NotificationTabFragment.TAB_UNREAD_KEY));
    }

    @Test
    public void moreOnAnEmptyListAsksWithoutAnAnchor() throws Exception {
        // Empties the table before the tab opens, so the first request returns no rows.
        while (server.table("notifications").size() > 0) {
            server.table("notifications").remove(0);
        }
        NotificationFragment all = page(openTab(), 0);
        // Page 2 shows the first request was answered; the empty result still advanced the
        // counter.
        waitFor(() -> all.adapter != null && all.loader.getPage() == 2);
        assertEquals(0, all.adapter.getCount());
        all.loader.loadMore();
        // With no last item to page after, "more" still sends a request, and the counter moves
        // from 2 to 3.
        waitFor(() -> all.loader.getPage() == 3);
        assertEquals(0, all.adapter.getCount());
    }
}
