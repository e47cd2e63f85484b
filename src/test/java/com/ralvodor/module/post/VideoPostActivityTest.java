/*
 * Exercises the parent-child video screen against the ApiServer data. open() starts the screen
 * through its static start with the application context, builds it from the recorded intent and
 * waits for replies. The tests then tap likes, the comment button and share. Each step waits for
 * the change in the stories or story_replies table before it checks the screen. One test covers
 * the whole signed-in flow; the other signs out after opening and checks that a like stores
 * nothing.
 */
package com.ralvodor.module.post;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ralvodor.R;
import com.ralvodor.bean.Image;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.media.MediaTestKit;
import com.ralvodor.module.home.HomeTests;
import com.ralvodor.sharelibrary.bean.community.PostReply;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;


import static com.ralvodor.module.home.HomeTests.tap;
import static com.ralvodor.module.home.HomeTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The parent-child video screen (亲子时刻), signed in as 1001, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoPostActivityTest extends HomeTests.SignedIn {
    /**
     * VideoPostActivity.start is called with the application context, so the intent is read from
     * the application's shadow. The wait for replies means every test starts with the reply list
     * loaded.
     */
    static VideoPostActivity open(Application app, long storyId) throws Exception {
        VideoPostActivity.start(app, storyId);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        VideoPostActivity screen = Robolectric.buildActivity(VideoPostActivity.class, intent).setup().get();
        waitFor(() -> replies(screen).getCount() > 0);
        return screen;
    }

    /** The reply list's own rows (without its header and footer). */
    static ListView list(Activity screen) {
        return (ListView) screen.findViewById(R.id.repliesView).findViewById(R.id.list);
    }

    /**
     * Unwraps the HeaderViewListAdapter, so index 0 is the newest reply and not the list header.
     */
    static android.widget.ListAdapter replies(Activity screen) {
        return ((android.widget.HeaderViewListAdapter) list(screen).getAdapter()).getWrappedAdapter();
    }

    /**
     * Gives the likes array of the row in table whose idField equals id. The row must exist.
     */
    private JsonArray likes(String table, String idField, String id) {
        return server.find(table, idField, id).getAsJsonArray("likes");
    }

    @Test
    public void storyRecommendationsRepliesLikesCommentAndShare() throws Exception {
        VideoPostActivity screen = open(app, 21);
        assertEquals("一起做手工", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        // the two other videos are recommended, and the replies come newest first with their total
        LinearLayout recommended = screen.findViewById(R.id.lin_video_zone);
        // The recommended videos load on their own, so the test polls until both of the other two
        // are shown.
        waitFor(() -> recommended.getChildCount() == 2);
        assertEquals("亲子瑜伽", ((TextView) recommended.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        assertEquals("做了一辆小车", ((PostReply) replies(screen).getItem(0)).content);
        assertEquals(2, replies(screen).getCount());
        // The hot-replies label shows the reply total.
        assertTrue(((TextView) screen.findViewById(R.id.tv_replies_hot)).getText().toString().contains("2"));

        // like the story, then take the like back
        TextView like = screen.findViewById(R.id.post_replies_like);
        tap(like);
        // The first tap adds the signed-in id on the server, and the like count then reads "1".
        // The second tap removes it and empties the array.
        waitFor(() -> likes("stories", "storyId", "21").contains(new JsonPrimitive("1001")));
        waitFor(() -> "1".equals(like.getText().toString()));
        tap(like);
        waitFor(() -> likes("stories", "storyId", "21").size() == 0);

        // like the newest reply
        android.view.View row = replies(screen).getView(0, null, list(screen));
        // This likes reply 2, the newest one at index 0. The adapter item's isLike then turns
        // true.
        tap(row.findViewById(R.id.post_reply_like));
        waitFor(() -> likes("story_replies", "replyId", "2").contains(new JsonPrimitive("1001")));
        waitFor(() -> ((PostReply) replies(screen).getItem(0)).isLike());

        // comment with a picture: the reply editor opens for this story, sends, and the reply shows on top
        tap(screen.findViewById(R.id.post_replies_comment));
        Intent editor = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(PostQuickReplyActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(21L, editor.getLongExtra("INTENT_STORY_ID", -1));
        PostQuickReplyActivity quick = Robolectric.buildActivity(PostQuickReplyActivity.class, editor).setup().get();
        // The extras button starts a picker for a result. Its answer is delivered with request
        // code 999 and one picked picture under "selectImages".
        tap(quick.findViewById(R.id.img_extras));
        Intent pick = Shadows.shadowOf(quick).getNextStartedActivityForResult().intent;
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(MediaTestKit.localPicture(8, 8)));
        Shadows.shadowOf(quick).receiveResult(pick, 999, new Intent().putParcelableArrayListExtra("selectImages", picked));
        ((EditText) quick.findViewById(R.id.edit_content)).setText("我们也做了");
        tap(quick.findViewById(R.id.btn_send));
        waitFor(quick::isFinishing);
        JsonObject saved = server.table("story_replies").get(server.table("story_replies").size() - 1).getAsJsonObject();
        assertEquals("我们也做了", saved.get("content").getAsString());
        assertEquals("21", saved.get("storyId").getAsString());
        assertEquals("1001", saved.get("memberid").getAsString());
        // The picture is uploaded before the reply is sent, and the reply stores the uploaded
        // file's path.
        assertTrue(saved.get("pic").getAsString().contains("/files/uploads/"));
        // Once the result is handed back, the new reply is first in the list and the total reads
        // 3.
        Shadows.shadowOf(screen).receiveResult(editor, Activity.RESULT_OK, Shadows.shadowOf(quick).getResultIntent());
        assertEquals("我们也做了", ((PostReply) replies(screen).getItem(0)).content);
        assertTrue(((TextView) screen.findViewById(R.id.tv_replies_hot)).getText().toString().contains("3"));

        // share opens the share sheet
        tap(screen.findViewById(R.id.post_replies_share));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.grid_share));
    }

    @Test
    public void signedOutLikeSendsNothing() throws Exception {
        VideoPostActivity screen = open(app, 21);
        // Signing out after open leaves a loaded screen with no signed-in user.
        LoginHelper.logout(app);
        tap(screen.findViewById(R.id.post_replies_like));
        // Idling, sleeping and idling again give any like request time to reach the server and its
        // answer time to run. Only then are the empty likes and the sign-in toast checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(200);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, likes("stories", "storyId", "21").size());
        assertEquals(app.getString(R.string.login_please), ShadowToast.getTextOfLatestToast());
    }
}
