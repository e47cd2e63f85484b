/*
 * Covers a story's comment list, reached the way the app reaches it: from the story screen's reply
 * button. open() starts the story screen from a bare host activity, taps through to the comment
 * screen and builds each started intent by hand. The helpers unwrap the ListView's header adapter,
 * so counts and indexes cover replies only. One test likes and adds a comment, and checks both the
 * server tables and the screen. The other seeds eleven replies and follows the paging.
 */
package com.ralvodor.module.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ralvodor.R;
import com.ralvodor.module.home.ui.StoryReplyListActivity;
import com.ralvodor.module.post.PostQuickReplyActivity;
import com.ralvodor.module.story.StoryDetailParentActivity;
import com.ralvodor.sharelibrary.bean.community.PostReply;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;


import static com.ralvodor.module.home.HomeTests.tap;
import static com.ralvodor.module.home.HomeTests.waitFor;
import static org.junit.Assert.assertEquals;

/** A story's comments (StoryReplyListActivity), opened from the story, signed in as 1001, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoryReplyListActivityTest extends HomeTests.SignedIn {
    /** The story's screen, then its comments button. */
    private StoryReplyListActivity open(int storyId) throws Exception {
        // StoryDetailParentActivity.start needs an activity to start from, and a blank one serves.
        // Its shadow yields the intent that start built.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        StoryDetailParentActivity.start(host, storyId);
        Activity story = Robolectric.buildActivity(StoryDetailParentActivity.class,
                Shadows.shadowOf(host).getNextStartedActivity()).setup().get();
        // The reply button is looked up by polling, so the tap only happens once the story screen
        // has it.
        waitFor(() -> story.findViewById(R.id.tv_reply) != null);
        tap(story.findViewById(R.id.tv_reply));
        // HomeTests.started fails the test if tapping the reply button started nothing.
        return Robolectric.buildActivity(StoryReplyListActivity.class, HomeTests.started(story)).setup().get();
    }

    private static ListView list(Activity screen) {
        // The ListView sits inside the repliesView container, so it is looked up in two steps.
        return (ListView) screen.findViewById(R.id.repliesView).findViewById(R.id.list);
    }

    private static ListAdapter replies(Activity screen) {
        // The ListView wraps its adapter in a HeaderViewListAdapter. Unwrapping it gives the
        // replies alone, with no header or footer entries.
        return ((HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
    }

    private static String title(Activity screen) {
        // The screen title carries the reply count, so it is read as text from the
        // CusRelativeLayout's titleView.
        return ((CusRelativeLayout) screen.findViewById(R.id.rel_parent)).titleView.getText().toString();
    }

    @Test
    public void readLikeAndComment() throws Exception {
        StoryReplyListActivity screen = open(1);
        waitFor(() -> replies(screen).getCount() == 1);
        assertEquals("评论（1）", title(screen));
        assertEquals("每晚都听", ((PostReply) replies(screen).getItem(0)).content);

        // getView builds a fresh row for reply 0, and its like button is tapped. The test then
        // waits first for the server's likes, then for the adapter's count.
        tap(replies(screen).getView(0, null, list(screen)).findViewById(R.id.post_reply_like));
        waitFor(() -> server.find("story_replies", "replyId", "3").getAsJsonArray("likes").contains(new JsonPrimitive("1001")));
        waitFor(() -> ((PostReply) replies(screen).getItem(0)).likeCount == 1);

        tap(screen.findViewById(R.id.post_replies_comment));
        Intent editor = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(PostQuickReplyActivity.class.getName(), editor.getComponent().getClassName());
        PostQuickReplyActivity quick = Robolectric.buildActivity(PostQuickReplyActivity.class, editor).setup().get();
        ((EditText) quick.findViewById(R.id.edit_content)).setText("宝宝听着就睡了");
        tap(quick.findViewById(R.id.btn_send));
        // The quick-reply screen finishes once its send is done, so its finishing marks the end of
        // the request.
        waitFor(quick::isFinishing);
        JsonObject saved = server.table("story_replies").get(server.table("story_replies").size() - 1).getAsJsonObject();
        assertEquals("1", saved.get("storyId").getAsString());
        // The result is handed back by hand, because Robolectric does not deliver it. The title
        // count and the top reply then show the new comment.
        Shadows.shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, Shadows.shadowOf(quick).getResultIntent());
        assertEquals("评论（2）", title(screen));
        assertEquals("宝宝听着就睡了", ((PostReply) replies(screen).getItem(0)).content);
    }

    /** Replies come ten a page; the next page starts after the last reply shown. */
    @Test
    public void repliesPageAfterTheLastOneShown() throws Exception {
        // Eleven replies are seeded for story 2, with ids 100 to 110 and contents numbered 1 to
        // 11.
        for (int i = 0; i < 11; i++) {
            JsonObject reply = new JsonObject();
            reply.addProperty("replyId", 100 + i);
            reply.addProperty("storyId", "2");
            reply.addProperty("memberid", "1002");
            reply.addProperty("nick", "乐乐爸爸");
            reply.addProperty("content", "第" + (i + 1) + "条");
            server.table("story_replies").add(reply);
        }
        StoryReplyListActivity screen = open(2);
        // Only ten replies come on the first page, newest first, from 第11条 at index 0 down to 第2条
        // at index 9.
        waitFor(() -> replies(screen).getCount() == 10);
        assertEquals("评论（11）", title(screen));
        assertEquals("第11条", ((PostReply) replies(screen).getItem(0)).content);
        assertEquals("第2条", ((PostReply) replies(screen).getItem(9)).content);
        // the footer asks for the next page
        ListView list = list(screen);
        // The footer is the last entry of the outer, header-wrapped adapter. Its first child is
        // what gets tapped to load the next page.
        android.view.View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        tap(((android.view.ViewGroup) footer).getChildAt(0));
        // The next page holds just the one remaining reply, added after the ten already shown at
        // index 10.
        waitFor(() -> replies(screen).getCount() == 11);
        assertEquals("第1条", ((PostReply) replies(screen).getItem(10)).content);
    }
}
