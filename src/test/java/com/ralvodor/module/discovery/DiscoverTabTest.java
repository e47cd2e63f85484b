/*
 * Opens the main screen on its Community tab, finds DiscoverHomeV4Fragment and its three-page
 * ViewPager, and drives the hot, plate and community pages against the local ApiServer. The tests
 * edit the server's tables to change what it answers next. setUp waits for the pager to report
 * three pages and checks the first and third tab titles. page() waits until a pager page's
 * fragment exists and has a view, and started() takes the next intent the main activity started.
 * The tests cover the hot list's banner, entrances, pull-to-refresh and paging, and rebuilding the
 * pages on a refresh intent.
 */
package com.ralvodor.module.discovery;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.activity.HuatiListActivity;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;
import com.ralvodor.module.discovery.fragment.DiscoverHomeV4Fragment;
import com.ralvodor.module.habit.activity.HabitBabySelectActivity;
import com.ralvodor.module.habit.activity.MyLessonActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.view.BannerView;
import com.ralvodor.view.SlidingTabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.module.discovery.Steps.waitFor;
import static org.junit.Assert.assertEquals;

/** The Discover tab (DiscoverHomeV4Fragment) of the main screen against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest {
    /**
     * Kept so tests can read and add rows in the server's tables.
     */
    private ApiServer server;
    /**
     * Kept so a test can deliver new intents to the same activity and tear it down.
     */
    private ActivityController<ClassGuideFragmentAty> controller;
    private ClassGuideFragmentAty main;
    /**
     * Reassigned after a refresh intent, because the fragment found under the tag can change.
     */
    private DiscoverHomeV4Fragment home;
    private ViewPager pager;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        Steps.signIn();
        // The "Class" extra selects the tab, and the fragment is then looked up under the same
        // string as its tag.
        controller = Robolectric.buildActivity(ClassGuideFragmentAty.class, new Intent().putExtra("Class", "Community")).setup();
        main = controller.get();
        home = (DiscoverHomeV4Fragment) main.getSupportFragmentManager().findFragmentByTag("Community");
        pager = (ViewPager) home.getView().findViewById(R.id.view_pager);
        // The pager's adapter is set only after the server answers, so it is polled until it
        // exists and holds three pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        SlidingTabLayout tabs = (SlidingTabLayout) home.getView().findViewById(R.id.tab_layout);
        assertEquals("热门", ((TextView) tabs.getTabView(0)).getText().toString());
        assertEquals("社区", ((TextView) tabs.getTabView(2)).getText().toString());
    }

    private View page(int position) throws InterruptedException {
        // FragmentPagerAdapter tags each page fragment as "android:switcher:<pager
        // id>:<position>", so this finds the fragment for a given position.
        String tag = "android:switcher:" + R.id.view_pager + ":" + position;
        waitFor(() -> {
            Fragment page = home.getChildFragmentManager().findFragmentByTag(tag);
            return page != null && page.getView() != null;
        });
        // The lookup is repeated here because the waitFor lambda cannot hand its result back.
        return home.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    /**
     * Each call consumes one recorded intent, so every tap is followed by exactly one started()
     * call.
     */
    private Intent started() {
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void hotTabShowsBannerEntrancesAndHotTopics() throws Exception {
        ListView list = ((CusRelativeLayout) page(0).findViewById(R.id.rel_parent)).listView;
        // Unwraps the HeaderViewListAdapter, so the counts below leave out the banner and entrance
        // headers.
        ListAdapter topics = (ListAdapter) Steps.adapterOf(list);
        // Four rows means three hot posts and one ad, and the list stays hidden until they arrive.
        waitFor(() -> list.getVisibility() == View.VISIBLE && topics.getCount() == 4);
        BannerView banner = (BannerView) list.findViewById(R.id.bannerView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(2, banner.getAdapter().getCount());

        // three hot posts, the ad in second place
        Steps.row(list, 0).performClick();
        Intent post = started();
        assertEquals(TopicDetailActivity.class.getName(), post.getComponent().getClassName());
        assertEquals("5f3a9c0300CY0001", post.getStringExtra("post_id"));
        // The plate id is the last eight characters of the post id.
        assertEquals("00CY0001", post.getStringExtra("plate_id"));
        // Row 1 is the ad, which opens its web page through the weburl extra instead of a post
        // screen.
        Steps.row(list, 1).performClick();
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/files/ad71.html", started().getStringExtra("weburl"));

        // The entrance row is a header, so it is found by id under the list rather than through
        // the adapter.
        LinearLayout entrances = (LinearLayout) list.findViewById(R.id.lin_container);
        assertEquals(3, entrances.getChildCount());
        entrances.getChildAt(0).performClick();
        assertEquals(HabitBabySelectActivity.class.getName(), started().getComponent().getClassName());
        // Idles the main looper two seconds; without it the next tap falls inside the app's
        // fast-click guard and starts nothing.
        Steps.pause();
        entrances.getChildAt(1).performClick();
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/files/weike.html", started().getStringExtra("weburl"));
        Steps.pause();
        // The same first entrance is tapped signed out and must start MyLessonActivity instead of
        // HabitBabySelectActivity.
        SharedPrefs.putBoolean("hasLogin", false);
        entrances.getChildAt(0).performClick();
        assertEquals(MyLessonActivity.class.getName(), started().getComponent().getClassName());

        // a post made hot since shows after a pull
        JsonObject hot = server.find("posts", "post_id", "5f3a9c0400EY0001");
        hot.addProperty("hot", 1);
        Steps.pullToRefresh(list);
        waitFor(() -> topics.getCount() == 5);
        assertEquals("入园第一周的哭闹期", ((TextView) Steps.row(list, 0).findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void signingInAgainRebuildsThePagesAndLeavingBeforeTheAnswerIsHarmless() throws Exception {
        page(0);
        Intent refresh = new Intent().putExtra("Class", "Community").putExtra("refresh", true);
        // A Community intent with refresh true must replace the fragment and its pager, so both
        // are looked up again.
        controller.newIntent(refresh);
        home = (DiscoverHomeV4Fragment) main.getSupportFragmentManager().findFragmentByTag("Community");
        ViewPager rebuilt = (ViewPager) home.getView().findViewById(R.id.view_pager);
        // The new first page's view must sit in the rebuilt pager, not in the old one.
        assertEquals(rebuilt, page(0).getParent());

        // A second refresh, then the activity is destroyed at once, before the server has
        // answered.
        controller.newIntent(refresh);
        controller.pause().stop().destroy();
        // Lets the late answers arrive and run on the looper after destroy; the test passes if
        // nothing throws.
        Thread.sleep(500);
        Steps.pause();
    }

    /** Adds hot posts older than all others, the n-th oldest titled "旧帖n". */
    private void addOldHotPosts(int from, int to) {
        for (int n = from; n < to; n++) {
            JsonObject post = new JsonObject();
            post.addProperty("post_id", "5f3a9d" + (1000 + n) + "CY0001");
            post.addProperty("plate_id", "00CY0001");
            post.addProperty("title", "旧帖" + n);
            // createtime falls as n rises, so a higher n is an older post; n=19 is the oldest of
            // the first twenty.
            post.addProperty("createtime", 1500000000L - n);
            post.addProperty("hot", 1);
            server.table("posts").add(post);
        }
    }

    @Test
    public void hotTabLoadsItsNextPagesUntilAPageComesBackEmpty() throws Exception {
        ListView list = ((CusRelativeLayout) page(0).findViewById(R.id.rel_parent)).listView;
        ListAdapter topics = (ListAdapter) Steps.adapterOf(list);
        waitFor(() -> list.getVisibility() == View.VISIBLE && topics.getCount() == 4);
        // 23 hot posts: page 2 (20 a page) holds the three oldest
        addOldHotPosts(0, 20);
        Steps.loadMore(list);
        waitFor(() -> topics.getCount() == 7);
        // Rows 4 to 6 follow the first page's four rows and must be posts 17, 18 and 19, the
        // oldest first to last.
        for (int row = 4; row < 7; row++) {
            assertEquals("旧帖" + (row + 13), ((TextView) Steps.row(list, row).findViewById(R.id.text1)).getText().toString());
        }
        // page 3 is empty: the list ends and asks no more, though page 4 would have posts now
        Steps.loadMore(list);
        // Once a page comes back empty, the footer switches to the no-more text.
        waitFor(() -> Steps.footerText(list).equals(main.getString(R.string.listnomore)));
        // Sixty more posts would fill further pages, yet a load after the end must fetch nothing.
        addOldHotPosts(20, 80);
        Steps.loadMore(list);
        // Gives any request the real time and looper time to land before the count is checked; it
        // must still be 7.
        Thread.sleep(500);
        Steps.pause();
        assertEquals(7, topics.getCount());
    }

    @Test
    public void plateTabOpensExpertPlatesAndCommunityTabShowsPlatesAndLatestPosts() throws Exception {
        // The second page lists expert plates: two rows, and tapping one opens its web page.
        ListView plates = ((CusRelativeLayout) page(1).findViewById(R.id.rel_parent)).listView;
        ListAdapter rows = (ListAdapter) Steps.adapterOf(plates);
        waitFor(() -> rows.getCount() == 2);
        View first = Steps.row(plates, 0);
        assertEquals("儿童睡眠问答", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());
        first.performClick();
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/files/expert_plate1.html", started().getStringExtra("weburl"));
        // the next page is empty: the list ends
        Steps.loadMore(plates);
        waitFor(() -> Steps.footerText(plates).equals(main.getString(R.string.listnomore)));
        assertEquals(2, rows.getCount());

        // Selects the third page so that page(2) can find its fragment and view.
        pager.setCurrentItem(2);
        View community = page(2);
        ExpandableListView latest = (ExpandableListView) community.findViewById(R.id.listView);
        GridView grid = (GridView) community.findViewById(R.id.gridview_section);
        // The grid of plates and the expandable list of latest posts fill from separate answers,
        // so both are waited for.
        waitFor(() -> grid.getAdapter().getCount() == 3 && latest.getExpandableListAdapter().getGroupCount() == 3);
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent plate = started();
        assertEquals(HuatiListActivity.class.getName(), plate.getComponent().getClassName());
        // the plate's pinned post heads its topics, then the newest first; a topic opens its post
        HuatiListActivity topics = Robolectric.buildActivity(HuatiListActivity.class, plate).setup().get();
        ListView topicList = (ListView) topics.findViewById(R.id.list);
        waitFor(() -> topicList.getAdapter().getCount() == 3);
        assertEquals("老社区的置顶帖", ((TextView) topicList.getAdapter().getView(0, null, topicList).findViewById(R.id.text1)).getText().toString());
        // Passes a null view with position 1, the second topic, which must open post
        // "5f3a9c0200IN0001".
        topicList.performItemClick(null, 1, 1);
        assertEquals("5f3a9c0200IN0001", Shadows.shadowOf(topics).getNextStartedActivity().getStringExtra("post_id"));
        // the first plate's three newest posts
        assertEquals(3, latest.getExpandableListAdapter().getChildrenCount(0));
        // The child view is built through the adapter, and tapping it must open the same post as
        // the topic list did.
        View newest = latest.getExpandableListAdapter().getChildView(0, 0, false, null, latest);
        assertEquals("分享我家的绘本书单", ((TextView) newest.findViewById(R.id.text1)).getText().toString());
        newest.performClick();
        assertEquals("5f3a9c0200IN0001", started().getStringExtra("post_id"));
    }
}
