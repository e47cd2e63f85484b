/*
 * Robolectric tests of the home tab's column pages, each of which inherits the server and app
 * fields from HomeTests.SignedIn. A test opens the tab with homeTab and picks a page by its pager
 * index: 4 for stories, 2 for topics and 3 for videos. It then waits for the rows from the local
 * ApiServer, taps rows and checks the class and extras of each started intent. Paging through the
 * list footer is checked on stories and topics, and pulling down to refresh is checked on stories.
 * The private helpers unwrap the header-wrapped list adapter, so row indices count data rows only.
 */
package com.ralvodor.module.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.bean.DailyStoryListBean;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;
import com.ralvodor.module.home.ui.TimelineAlbumListActivity;
import com.ralvodor.module.post.VideoPostActivity;
import com.ralvodor.module.story.StoryDetailParentActivity;
import com.ralvodor.parseBean.TopicListParseBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


import static com.ralvodor.module.home.HomeTests.drag;
import static com.ralvodor.module.home.HomeTests.homeTab;
import static com.ralvodor.module.home.HomeTests.layout;
import static com.ralvodor.module.home.HomeTests.page;
import static com.ralvodor.module.home.HomeTests.started;
import static com.ralvodor.module.home.HomeTests.tap;
import static com.ralvodor.module.home.HomeTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home tab's columns: songs and stories with their albums, parenting topics, parent-child videos. */
@RunWith(RobolectricTestRunner.class)
public class HomeColumnsTest extends HomeTests.SignedIn {
    private static ListView list(Fragment page) {
        return page.getView().findViewById(R.id.listView);
    }

    private static ListAdapter rows(Fragment page) {
        // The list carries headers and a footer; the wrapped adapter holds only the data rows.
        return ((HeaderViewListAdapter) list(page).getAdapter()).getWrappedAdapter();
    }

    /** The view of row i of the page's list (a fresh one, as the list would show it). */
    private static View row(Fragment page, int i) {
        return rows(page).getView(i, null, list(page));
    }

    /** Taps the list's "more" footer. */
    private static void loadMore(Fragment page) {
        ListView list = list(page);
        // The footer is the last view of the outer adapter, and its first child is the part that
        // takes the "more" tap.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        tap(((ViewGroup) footer).getChildAt(0));
    }

    private static String footerText(Fragment page) {
        ListView list = list(page);
        // Inside the footer's content group, the second child is the status text; this helper
        // depends on that child order.
        ViewGroup content = (ViewGroup) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
        return ((android.widget.TextView) content.getChildAt(1)).getText().toString();
    }

    private void addStory(int storyId, int storyType, String title) {
        JsonObject story = new JsonObject();
        story.addProperty("storyId", storyId);
        story.addProperty("storyType", storyType);
        story.addProperty("title", title);
        // Each story added here has storyType 0, the type this test expects to appear in the
        // bedtime list.
        server.table("stories").add(story);
    }

    @Test
    public void bedtimeStoriesWithTheirAlbumOpenPageAndRefresh() throws Exception {
        // 21 bedtime stories: a page of 20, then the last one
        for (int i = 0; i < 18; i++) {
            // The ids run from 100 to 117; the last one added, 新故事17, is expected at the top, so
            // the list is newest first.
            addStory(100 + i, 0, "新故事" + i);
        }
        ClassGuideFragmentAty main = homeTab();
        Fragment stories = page(main, 4);
        waitFor(() -> rows(stories).getCount() == 20);
        assertEquals("新故事17", ((DailyStoryListBean.StoryBean) rows(stories).getItem(0)).title);
        // Row 19 is the last row of the first page, and it shows its audio length as minutes and
        // seconds.
        assertEquals("04:08", ((android.widget.TextView) row(stories, 19).findViewById(R.id.tv_audio_length)).getText().toString());

        // the column's album heads the list and opens its stories
        RecyclerView albums = (RecyclerView) list(stories).getAdapter().getView(2, null, list(stories));
        waitFor(() -> albums.getAdapter().getItemCount() == 1);
        // A RecyclerView creates no child views until it is measured and laid out; here it gets an
        // exact width of 480 and a free height, so getChildAt(0) exists afterwards.
        albums.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        albums.layout(0, 0, 480, albums.getMeasuredHeight());
        tap(albums.getChildAt(0).findViewById(R.id.rel_container));
        Intent album = started(main);
        assertEquals(TimelineAlbumListActivity.class.getName(), album.getComponent().getClassName());
        assertEquals(71L, album.getLongExtra("ALBUM", 0));

        tap(row(stories, 19).findViewById(R.id.rel_item));
        Intent story = started(main);
        assertEquals(StoryDetailParentActivity.class.getName(), story.getComponent().getClassName());
        // The intent passes the tapped story's id, 2, as a long extra.
        assertEquals(2L, story.getLongExtra(StoryDetailParentActivity.INTENT_STORY, 0));

        loadMore(stories);
        // The second page adds only the 21st story.
        waitFor(() -> rows(stories).getCount() == 21);
        assertEquals("小熊睡不着", ((DailyStoryListBean.StoryBean) rows(stories).getItem(20)).title);

        // pulled down from the top: page one again, with the story added meanwhile
        addStory(200, 0, "最新的故事");
        // Dragging from y 100 down to y 700 pulls the list from its top, which reloads page one
        // and brings the count back to 20 rows.
        drag(list(stories), 100, 700);
        waitFor(() -> rows(stories).getCount() == 20);
        // The story added after the first load, id 200, now heads the list.
        assertEquals("最新的故事", ((DailyStoryListBean.StoryBean) rows(stories).getItem(0)).title);
    }

    @Test
    public void parentingTopicsOfThePlateOpenTheirPost() throws Exception {
        ClassGuideFragmentAty main = homeTab();
        Fragment topics = page(main, 2);
        waitFor(() -> rows(topics).getCount() == 3);
        // the plate's pinned post heads the list, the newest of the others follows
        assertEquals("老社区的置顶帖", ((TopicListParseBean.NewTopic) rows(topics).getItem(0)).title);
        assertEquals("分享我家的绘本书单", ((TopicListParseBean.NewTopic) rows(topics).getItem(1)).title);
        tap(row(topics, 2).findViewById(R.id.rel_container));
        Intent post = started(main);
        assertEquals(TopicDetailActivity.class.getName(), post.getComponent().getClassName());
        // The post extras carry the post id and its plate id, and the COMMUNITY_PLATE flag is
        // true.
        assertEquals("5f3a9c0100IN0001", post.getStringExtra("post_id"));
        assertEquals("00IN0001", post.getStringExtra("plate_id"));
        assertTrue(post.getBooleanExtra("COMMUNITY_PLATE", false));
        // the next page has nothing more
        loadMore(topics);
        // An empty next page turns the footer text into the listnomore string and adds no rows, so
        // the count stays at 3.
        waitFor(() -> app.getString(R.string.listnomore).equals(footerText(topics)));
        assertEquals(3, rows(topics).getCount());
    }

    @Test
    public void parentChildVideosOpenTheVideoScreen() throws Exception {
        ClassGuideFragmentAty main = homeTab();
        Fragment videos = page(main, 3);
        waitFor(() -> rows(videos).getCount() == 3);
        assertEquals("厨房小帮手", ((DailyStoryListBean.StoryBean) rows(videos).getItem(0)).title);
        tap(row(videos, 0).findViewById(R.id.rel_container));
        Intent video = started(main);
        assertEquals(VideoPostActivity.class.getName(), video.getComponent().getClassName());
        // The video's story id, 23, is passed as a long extra under
        // VideoPostActivity.INTENT_STORYID.
        assertEquals(23L, video.getLongExtra(VideoPostActivity.INTENT_STORYID, 0));
        layout(main);
    }
}
