/*
 * Exercises the home tab's first page (the class feed) through Robolectric against the ApiServer
 * data. Each test opens the main screen with homeTab and gets the feed fragment with page(main,
 * 0). It waits until the feed holds ten posts, then taps or drags, and waits again for the feed's
 * adapter or a server table to change. The private helpers read the feed's HeaderFooterAdapter
 * items as TimelineBean rows and pick out post ids, the pinned post, the fee notice and on-screen
 * row views, so most assertions check data rather than drawing. Signing in before each test and
 * closing the screens afterwards come from HomeTests.SignedIn.
 */
package com.ralvodor.module.home;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.activity.MemberPageTest;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.activity.MoreActivity;
import com.ralvodor.activity.PublishInClassActivity;
import com.ralvodor.activity.QuickReplyActivity;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.v3.present.LifeManageItem;
import com.ralvodor.view.feature.ClassLifeBannerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pull.adapter.HeaderFooterAdapter;
import pull.pullableview.RefreshLayout;

import static com.ralvodor.module.home.HomeTests.drag;
import static com.ralvodor.module.home.HomeTests.homeTab;
import static com.ralvodor.module.home.HomeTests.layout;
import static com.ralvodor.module.home.HomeTests.page;
import static com.ralvodor.module.home.HomeTests.started;
import static com.ralvodor.module.home.HomeTests.tap;
import static com.ralvodor.module.home.HomeTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab's first page (推荐): the class feed with its fee notice, banners and menus. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedTimelineTest extends HomeTests.SignedIn {
    private static RefreshLayout list(Fragment page) {
        return page.getView().findViewById(R.id.listView);
    }

    @SuppressWarnings("unchecked")
    private static List<TimelineBean> rows(Fragment page) {
        // Before the feed has set its adapter this is null, and an empty list is returned instead,
        // so waitFor predicates can poll from the start without throwing.
        RecyclerView.Adapter adapter = list(page).getRecyclerView().getAdapter();
        return adapter == null ? new ArrayList<>() : ((HeaderFooterAdapter<TimelineBean>) adapter).getItems();
    }

    /** The posts of the feed, in order (the pinned ones are rows of their own, above them). */
    private static List<String> posts(Fragment page) {
        // One post takes several rows (its content, its buttons, its replies), so ids are kept
        // once each, in first-seen order: rows 12, 12, 12, 11 give [12, 11]. Pinned rows map to ""
        // and are skipped.
        List<String> ids = new ArrayList<>();
        for (TimelineBean row : rows(page)) {
            String id = row.topItemBean != null ? "" : row.getTimelineId();
            if (!id.isEmpty() && !ids.contains(id)) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Gives the timeline id of the first row that carries pinned data, or null while no such row
     * exists.
     */
    private static String pinned(Fragment page) {
        for (TimelineBean row : rows(page)) {
            if (row.topItemBean != null && row.topItemBean.data != null) {
                return row.topItemBean.data.timelineid;
            }
        }
        return null;
    }

    /**
     * Stays null until a fee-notice row arrives, so callers compare with the literal on the left.
     */
    private static String notice(Fragment page) {
        for (TimelineBean row : rows(page)) {
            if (row.payNoticeData != null) {
                return row.payNoticeData.itemTitle;
            }
        }
        return null;
    }

    @Test
    public void theClassFeedPagesRefreshesAndShowsTheFeeNoticeAndBanners() throws Exception {
        ClassGuideFragmentAty main = homeTab();
        Fragment feed = page(main, 0);
        // Ten posts make up the first page, newest first. Post 1 is pinned and so not among them,
        // although it comes back later as an ordinary post.
        waitFor(() -> posts(feed).size() == 10);
        assertEquals(Arrays.asList("12", "11", "10", "9", "8", "7", "6", "5", "4", "3"), posts(feed));
        assertEquals("1", pinned(feed));
        waitFor(() -> "九月保育费".equals(notice(feed)));
        ClassLifeBannerView banners = main.findViewById(R.id.bannerView);
        waitFor(() -> banners.getBannerCount() == 2);

        // the rows show as the class timeline's: the post's text, its pictures, the fee
        RecyclerView rv = list(feed).getRecyclerView();
        // Lays the screen out again so the RecyclerView binds its visible rows before texts()
        // reads them.
        layout(main);
        assertTrue(texts(rv).contains("九月保育费"));

        // pulled up at the end, the posts older than the last one follow
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // After jumping to the last adapter item, a layout pass puts the list at its end, so that
        // the upward drag counts as pulling up for more.
        layout(main);
        // Going from y 700 to y 100 in steps of -50 sends one down, twelve moves and one up event,
        // which together form an upward finger drag.
        drag(list(feed), 700, 100);
        waitFor(() -> posts(feed).size() == 12);
        // The second page brings the last two posts, "2" and then "1". Post "1" therefore shows
        // both as the pinned row and as an ordinary row.
        assertEquals(Arrays.asList("2", "1"), posts(feed).subList(10, 12));

        // pulled down at the top, page one again
        server.table("class_timelines").remove(server.find("class_timelines", "timelineid", "12"));
        // Post "12" was just deleted on the server, so a real refetch of page one must drop it.
        // The wait below checks both the size and the absence of "12", so the old ten-post list
        // cannot satisfy it.
        rv.scrollToPosition(0);
        layout(main);
        // This drag goes downward from the top of the list, which pulls to refresh.
        drag(list(feed), 100, 700);
        waitFor(() -> posts(feed).size() == 10 && !posts(feed).contains("12"));
        assertEquals("11", posts(feed).get(0));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theMoreMenuGetsTheClassPagesAndPublishOpensTheEditor() throws Exception {
        ClassGuideFragmentAty main = homeTab();
        Fragment feed = page(main, 0);
        waitFor(() -> posts(feed).size() == 10);
        // tap idles the looper 600 ms first, so the app's repeat-tap guard does not swallow this
        // tap.
        tap(main.findViewById(R.id.timeline_header_more));
        Intent more = started(main);
        assertEquals(MoreActivity.class.getName(), more.getComponent().getClassName());
        // the class's pages as the feed gives them: watching the baby and attendance are on, recipes link
        assertEquals("11", ((com.ralvodor.bean.CheckinClassBean) more.getParcelableExtra("CheckinClassBean")).checkinid);
        // Only items flagged visible are collected, in the order the intent carries them.
        List<String> shown = new ArrayList<>();
        for (LifeManageItem item : (ArrayList<LifeManageItem>) more.getSerializableExtra("moreButtons")) {
            if (item.isVisible) {
                shown.add(item.getShowName(app));
            }
        }
        assertEquals(Arrays.asList("看宝宝", "考勤", "通知", "习惯", "每周食谱"), shown);

        Shadows.shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        tap(main.findViewById(R.id.classchat_header_publish));
        // The publish tap shows an AlertDialog. Its decor view is searched for the draft-create
        // text, and that text's view is tapped.
        View sheet = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        tap(MemberPageTest.findText(sheet, app.getString(R.string.draft_create_text)));
        Intent editor = started(main);
        assertEquals(PublishInClassActivity.class.getName(), editor.getComponent().getClassName());
        // The editor gets the same class (checkin id 11) under the key "checkin", whereas the more
        // screen received it under "CheckinClassBean".
        assertEquals("11", ((com.ralvodor.bean.CheckinClassBean) editor.getParcelableExtra("checkin")).checkinid);
    }

    /** The view of the feed's row at index (of rows()), scrolled into sight. */
    private static View row(ClassGuideFragmentAty main, Fragment page, int index) {
        // Indexes from rows() leave out the adapter's headers, so the header count is added.
        // Scrolling and then laying out makes sure findViewHolderForAdapterPosition finds a bound
        // holder rather than null.
        RecyclerView rv = list(page).getRecyclerView();
        int position = ((HeaderFooterAdapter<?>) rv.getAdapter()).getHeaderCount() + index;
        rv.scrollToPosition(position);
        layout(main);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * A post spans several rows with different flags, so the predicate picks the one wanted. The
     * result is the first matching index, or -1 when nothing matches.
     */
    private static int rowOf(Fragment page, String timelineid, java.util.function.Predicate<TimelineBean> test) {
        List<TimelineBean> rows = rows(page);
        for (int i = 0; i < rows.size(); i++) {
            if (timelineid.equals(rows.get(i).getTimelineId()) && test.test(rows.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /** A like goes as the class timeline's does; a reply is sent by the feed and shows as its own row. */
    @Test
    public void aLikeAndAReplyShowUnderThePost() throws Exception {
        ClassGuideFragmentAty main = homeTab();
        Fragment feed = page(main, 0);
        waitFor(() -> posts(feed).size() == 10);
        // The buttons row of post 12 holds its like and reply controls.
        int buttons = rowOf(feed, "12", r -> r.isButtonItem);
        tap(row(main, feed, buttons).findViewById(R.id.text_chatlist_zan));
        // Success is judged on the server side: the likes array of post 12 must come to contain
        // the signed-in id.
        waitFor(() -> server.find("class_timelines", "timelineid", "12").getAsJsonArray("likes").toString().contains("1001"));

        // The row view is looked up again, because the like may have rebound or recycled the
        // earlier one.
        tap(row(main, feed, buttons).findViewById(R.id.text_chatlist_reply));
        Intent replyIntent = started(main);
        assertEquals(QuickReplyActivity.class.getName(), replyIntent.getComponent().getClassName());
        // Robolectric only records started intents, so the reply screen is built by hand from the
        // recorded intent.
        QuickReplyActivity reply = Robolectric.buildActivity(QuickReplyActivity.class, replyIntent).setup().get();
        ((android.widget.EditText) reply.findViewById(R.id.edit_content)).setText("老师辛苦了");
        tap(reply.findViewById(R.id.btn_send));
        // The feed shows the sent reply as a separate row of post 12, whose reply content matches.
        waitFor(() -> rowOf(feed, "12", r -> r.reply != null && "老师辛苦了".equals(r.reply.content)) >= 0);
        // The newest entry of class_replies is the reply just sent.
        JsonObject sent = server.table("class_replies").get(server.table("class_replies").size() - 1).getAsJsonObject();
        assertEquals("12", sent.get("timelineid").getAsString());
        assertEquals("老师辛苦了", sent.get("content").getAsString());
        // The reply's row must report view type 4 from getItemViewType(0).
        assertEquals(4, rows(feed).get(rowOf(feed, "12", r -> r.reply != null)).getItemViewType(0));
    }

    /**
     * Walks the view tree depth first and joins the text of every TextView, one per line. Other
     * leaf views add nothing.
     */
    private static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
