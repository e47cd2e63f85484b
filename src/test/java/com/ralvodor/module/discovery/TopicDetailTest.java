/*
 * Opens posts held by the local ApiServer in TopicDetailActivity and drives reading, reply
 * ordering, liking, replying, reporting, deleting, sharing and the gag checks. Each check reads
 * both the screen and the server's tables. open builds each screen through a controller recorded
 * in OPENED, and closeScreens tears every one down after each test so no screen outlives its test.
 * The helpers read the reply adapter under the list's headers, search header views and view trees
 * for text, check whether openid 1001 is in a row's likes, and tap rows of the latest
 * ActionListDialog.
 */
package com.ralvodor.module.discovery;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.activity.BigImageActivity;
import com.ralvodor.activity.LoginActivity;
import com.ralvodor.activity.QuickReplyActivity;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;
import com.ralvodor.module.discovery.adapter.ReplyAdapter;
import com.ralvodor.module.share.ShareToClassActivity;
import com.ralvodor.module.share.contacts.ContactsClassActivity;
import com.ralvodor.view.dialog.ActionListDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.module.discovery.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A post (TopicDetailActivity, its presenter and providers) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {
    /**
     * Kept so the tests can read, add and edit rows in the server's tables.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        Steps.signIn();
    }

    /** The post as the community page opens it. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> OPENED = new ArrayList<>();

    /**
     * Every screen goes through here, so closeScreens can reach it after the test.
     */
    private static TopicDetailActivity open(Intent intent) {
        org.robolectric.android.controller.ActivityController<TopicDetailActivity> screen =
                Robolectric.buildActivity(TopicDetailActivity.class, intent).setup();
        OPENED.add(screen);
        return screen.get();
    }

    /** The event bus is static: a screen of an earlier test would hear this test's events. */
    @org.junit.After
    public void closeScreens() {
        for (org.robolectric.android.controller.ActivityController<?> screen : OPENED) {
            // Takes each screen through pause, stop and destroy, so it stops hearing the static
            // event bus.
            screen.pause().stop().destroy();
        }
        // Cleared so the next test does not destroy these controllers a second time.
        OPENED.clear();
    }

    private static TopicDetailActivity open(String postId) {
        // Derives plate_id as the community page does, from index 8 on: "5f3a9c0100IN0001" gives
        // "00IN0001".
        return open(new Intent().putExtra("post_id", postId).putExtra("plate_id", postId.substring(8)));
    }

    private static ListView list(TopicDetailActivity topic) {
        return (ListView) topic.findViewById(R.id.listDetail);
    }

    /**
     * Finds a reply's position by its replyid, because positions shift when the order is toggled
     * or a reply is deleted. A missing reply fails the test by name.
     */
    private static int indexOf(ReplyAdapter replies, String replyId) {
        for (int i = 0; i < replies.getCount(); i++) {
            if (replyId.equals(replies.getItem(i).replyid)) {
                return i;
            }
        }
        throw new AssertionError(replyId + " not shown");
    }

    private static ReplyAdapter replies(TopicDetailActivity topic) {
        return (ReplyAdapter) Steps.adapterOf(list(topic));
    }

    /** The text of each reply row of the list, top to bottom. */
    private static java.util.List<String> shown(ListView list) {
        java.util.List<String> texts = new ArrayList<>();
        // Rows are rendered through the wrapping adapter via Steps.row, so the header offset is
        // applied and the index runs over replies only.
        for (int i = 0; i < ((ReplyAdapter) Steps.adapterOf(list)).getCount(); i++) {
            texts.add(((TextView) Steps.row(list, i).findViewById(R.id.textContent)).getText().toString());
        }
        return texts;
    }

    /** A tab of the replies' order toggle, in a header of the list. */
    private static View tab(ListView list, int id) {
        // The order toggle lives in one of the header views, so each header is inflated and
        // searched, and the first match is returned.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getHeadersCount(); i++) {
            View found = adapter.getView(i, null, list).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no tab");
    }

    private static boolean shows(View view, String text) {
        return find(view, text) != null;
    }

    /** Whether a header of the list shows text. */
    private static boolean headersShow(ListView list, String text) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getHeadersCount(); i++) {
            if (shows(adapter.getView(i, null, list), text)) {
                return true;
            }
        }
        return false;
    }

    /** The first text view under view that shows text. */
    private static TextView find(View view, String text) {
        // The match uses contains, so part of a reply's text finds its view; the search goes
        // depth-first and returns the first hit.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean liked(JsonObject row) {
        // True when the row's likes array holds the signed-in openid, 1001.
        return row.getAsJsonArray("likes").contains(new com.google.gson.JsonPrimitive("1001"));
    }

    /** Taps row position of an ActionListDialog (its rows sit between dividers). */
    private static void pick(int position) {
        // The dialog's rows sit two levels under its content view, with a divider between rows, so
        // position 2 taps child 4.
        ViewGroup root = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0)).getChildAt(position * 2).performClick();
    }

    @Test
    public void postShowsWithItsAdHotAndAllRepliesAndIsLikedAndRepliedTo() throws Exception {
        TopicDetailActivity topic = open("5f3a9c0100IN0001");
        ReplyAdapter replies = replies(topic);
        // The post has three replies, and waiting for them also means the post itself has loaded.
        waitFor(() -> replies.getCount() == 3);
        ListView list = list(topic);
        assertTrue(shows(list, "宝宝晚上总是不肯睡怎么办"));
        assertTrue(shows(list, "三岁的宝宝每天晚上都要折腾到十一点"));
        // The post's cover image view is part of the list.
        assertNotNull(list.findViewById(R.id.iv_cover));
        // hot: the two replies with likes, most liked first
        ViewGroup hot = (ViewGroup) find(list, topic.getString(R.string.topic_hot_replies)).getParent().getParent();
        assertEquals(2 + 2, hot.getChildCount());
        assertTrue(shows(hot.getChildAt(2), "睡前别玩手机"));
        assertTrue(shows(hot.getChildAt(3), "白天多出去跑跑"));
        // The comment counter shows the number of replies, 3.
        assertEquals("3", ((TextView) topic.findViewById(R.id.tv_interact_comment)).getText().toString());
        // all replies oldest first; the newest tab turns them round
        String first = "睡前别玩手机，讲个故事试试。", second = "我们家是固定九点关灯。", third = "白天多出去跑跑就好睡了。";
        assertEquals(Arrays.asList(first, second, third), shown(list));
        // The newest tab reverses the order without a new request, so the check runs at once.
        tab(list, R.id.tv_newest).performClick();
        assertEquals(Arrays.asList(third, second, first), shown(list));

        // like the post, then take it back
        TextView likes = (TextView) topic.findViewById(R.id.tv_like);
        // The like count goes from 1 to 2 and back, and each change must show up in the server's
        // likes for the post.
        assertEquals("1", likes.getText().toString());
        topic.findViewById(R.id.layout_like).performClick();
        waitFor(() -> "2".equals(likes.getText().toString()));
        assertTrue(liked(server.find("posts", "post_id", "5f3a9c0100IN0001")));
        topic.findViewById(R.id.layout_like).performClick();
        waitFor(() -> "1".equals(likes.getText().toString()));
        assertFalse(liked(server.find("posts", "post_id", "5f3a9c0100IN0001")));

        // like a reply
        int r2 = indexOf(replies, "r2");
        replies.getView(r2, null, list).findViewById(R.id.layout_like).performClick();
        waitFor(() -> liked(server.find("replies", "replyid", "r2")));
        assertEquals(1, replies.getItem(r2).likeCount);

        // reply to the post
        topic.findViewById(R.id.text_quick_reply).performClick();
        Intent quick = Shadows.shadowOf(topic).getNextStartedActivity();
        assertEquals("5f3a9c0100IN0001", quick.getStringExtra("post_id"));
        // Builds the quick reply screen from the intent the post screen started, so it carries the
        // post's id.
        QuickReplyActivity reply = Robolectric.buildActivity(QuickReplyActivity.class, quick).setup().get();
        ((EditText) reply.findViewById(R.id.edit_content)).setText("我们也是这样");
        reply.findViewById(R.id.btn_send).performClick();
        waitFor(() -> replies.getCount() == 4);
        // The new reply comes first because the newest tab is still selected; the reply tab brings
        // back oldest-first order with it last.
        assertEquals(Arrays.asList("我们也是这样", third, second, first), shown(list));
        tab(list, R.id.tv_reply).performClick();
        assertEquals(Arrays.asList(first, second, third, "我们也是这样"), shown(list));
        assertNotNull(server.find("replies", "content", "我们也是这样"));
        // The reply screen finishes once its reply has been sent.
        assertTrue(reply.isFinishing());
    }

    @Test
    public void postAndRepliesAreReportedDeletedSharedAndTheirPeopleAndPicturesOpen() throws Exception {
        TopicDetailActivity topic = open("5f3a9c0100IN0001");
        ReplyAdapter replies = replies(topic);
        waitFor(() -> replies.getCount() == 3);
        ListView list = list(topic);

        // someone else's post: report only
        topic.findViewById(R.id.right_btn).performClick();
        pick(0);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        waitFor(() -> server.table("reports").size() == 1);
        JsonObject report = server.table("reports").get(0).getAsJsonObject();
        assertEquals("5f3a9c0100IN0001", report.get("postId").getAsString());
        assertEquals("0", report.get("replyId").getAsString());
        assertEquals(topic.getString(R.string.huatidetail_jubao_2), report.get("reason").getAsString());

        // a reply of someone else: report it
        replies.getView(indexOf(replies, "r1"), null, list).performClick();
        pick(2);
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        waitFor(() -> server.table("reports").size() == 2);
        assertEquals("r1", server.table("reports").get(1).getAsJsonObject().get("replyId").getAsString());

        // my own reply: delete it
        replies.getView(indexOf(replies, "r2"), null, list).performClick();
        pick(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        waitFor(() -> replies.getCount() == 2);
        assertNull(server.find("replies", "replyid", "r2"));

        // a name opens the person's home, a reply's picture the picture
        View row = replies.getView(indexOf(replies, "r1"), null, list);
        row.findViewById(R.id.textUserNameFrom).performClick();
        Intent home = Shadows.shadowOf(topic).getNextStartedActivity();
        assertEquals("com.ralvodor.activity.UserHomeShowAty", home.getComponent().getClassName());
        assertEquals("1003", home.getStringExtra("targetid"));
        // The picture is set both in the server row and on the adapter item, so the freshly built
        // row shows it without reloading.
        server.find("replies", "replyid", "r3").addProperty("pics", "http://127.0.0.1:8080/files/reply3.png");
        replies.getItem(indexOf(replies, "r3")).pics = "http://127.0.0.1:8080/files/reply3.png";
        replies.getView(indexOf(replies, "r3"), null, list).findViewById(R.id.reply_img).performClick();
        Intent picture = Shadows.shadowOf(topic).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), picture.getComponent().getClassName());
        // The big-image screen receives the pictures as a list, with the tapped one first.
        assertEquals("http://127.0.0.1:8080/files/reply3.png", ((ArrayList<?>) picture.getSerializableExtra("pics")).get(0));

        // share
        topic.findViewById(R.id.layout_interact_share).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.grid_share));
        ShadowDialog.getLatestDialog().findViewById(R.id.text_share_class).performClick();
        assertEquals(ShareToClassActivity.class.getName(), Shadows.shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
        topic.findViewById(R.id.layout_interact_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_share_friends).performClick();
        assertEquals(ContactsClassActivity.class.getName(), Shadows.shadowOf(topic).getNextStartedActivity().getComponent().getClassName());

        // my own post: delete it
        TopicDetailActivity mine = open("5f3a9c0200IN0001");
        // The bottom bar shows once this post, the parent's own, has loaded.
        waitFor(() -> mine.findViewById(R.id.rel_bottom).getVisibility() == View.VISIBLE);
        mine.findViewById(R.id.right_btn).performClick();
        // On the parent's own post the menu's second row deletes it.
        pick(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        waitFor(mine::isFinishing);
        // The screen finishes with result code 1012, and the server row is marked deleted rather
        // than removed.
        assertEquals(1012, Shadows.shadowOf(mine).getResultCode());
        assertTrue(server.find("posts", "post_id", "5f3a9c0200IN0001").has("deleted"));
    }

    @Test
    public void deletedMissingAndReplylessPostsShowTheirViews() throws Exception {
        TopicDetailActivity deleted = open("5f3a9c0500EY0001");
        // The deleted-post view is polled for because it appears only after the server answers.
        waitFor(() -> deleted.findViewById(R.id.classchatdetail_del_rl) != null);
        assertEquals(View.VISIBLE, deleted.findViewById(R.id.classchatdetail_del_rl).getVisibility());
        // The list is hidden while the deleted view shows.
        assertEquals(View.GONE, list(deleted).getVisibility());

        // An id the server does not hold shows the does-not-exist view instead.
        TopicDetailActivity missing = open("5f3a9c9900IN0001");
        waitFor(() -> missing.findViewById(R.id.classchatdetail_no_exits_rl) != null);
        assertEquals(View.VISIBLE, missing.findViewById(R.id.classchatdetail_no_exits_rl).getVisibility());

        // no replies (errcode 10001): the "no reply yet" row in place of "loading"
        TopicDetailActivity quiet = open("5f3a9c0200IN0001");
        String loading = quiet.getString(R.string.loading);
        waitFor(() -> !headersShow(list(quiet), loading));
        assertTrue(headersShow(list(quiet), quiet.getString(R.string.detail_reply)));
        assertEquals(0, replies(quiet).getCount());
    }

    @Test
    public void aPostIdAloneGivesThePlateIdItsLastEightCharacters() throws Exception {
        // Without a plate_id the screen derives it from the post id, and hands "00IN0001" on to
        // the quick reply.
        TopicDetailActivity topic = open(new Intent().putExtra("post_id", "5f3a9c0100IN0001"));
        waitFor(() -> list(topic).findViewById(R.id.iv_cover) != null);
        topic.findViewById(R.id.text_quick_reply).performClick();
        assertEquals("00IN0001", Shadows.shadowOf(topic).getNextStartedActivity().getStringExtra("plate_id"));
    }

    @Test
    public void signedOutLikesAndRepliesGoToTheLoginScreen() throws Exception {
        TopicDetailActivity topic = open("5f3a9c0100IN0001");
        waitFor(() -> replies(topic).getCount() == 3);
        // Sign-out happens after loading, so each later tap meets the login check, not a missing
        // post.
        SharedPrefs.putBoolean("hasLogin", false);
        topic.findViewById(R.id.layout_like).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
        topic.findViewById(R.id.text_quick_reply).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
        replies(topic).getView(0, null, list(topic)).findViewById(R.id.layout_like).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
        // None of the signed-out taps reached the server, so r1's likes lack 1001.
        assertFalse(liked(server.find("replies", "replyid", "r1")));
    }

    @Test
    public void gaggedUsersAndKeywordsAreStoppedBeforeOrByTheServer() throws Exception {
        // The intent of a reply to the post itself: replyid "0" and isReplyHuati true.
        Intent quick = new Intent().putExtra("post_id", "5f3a9c0100IN0001").putExtra("plate_id", "00IN0001")
                .putExtra("replyid", "0").putExtra("isReplyHuati", true);
        JsonArray replies = server.table("replies");
        // Nothing sent in this test may add a reply, so the table size is taken first.
        int before = replies.size();

        // With this keyword list and mode "2", content holding the keyword is refused with a toast
        // before any request.
        SharedPrefs.putString("CHAT_GAG_KEYWORDS", "[\"广告\"]");
        SharedPrefs.putString("CHAT_GAG_KEYWORD_MODE", "2");
        QuickReplyActivity keyword = Robolectric.buildActivity(QuickReplyActivity.class, quick).setup().get();
        ((EditText) keyword.findViewById(R.id.edit_content)).setText("加我看广告");
        keyword.findViewById(R.id.btn_send).performClick();
        assertEquals(keyword.getString(R.string.ban_haskeyword), ShadowToast.getTextOfLatestToast());

        // A local gag status of "1" with 3 days shows the ban dialog, with the days filled into
        // its text, and nothing is sent.
        SharedPrefs.putString("CHAT_GAG_STATUS", "1");
        SharedPrefs.putString("CHAT_GAG_DAYS", "3");
        QuickReplyActivity gagged = Robolectric.buildActivity(QuickReplyActivity.class, quick).setup().get();
        ((EditText) gagged.findViewById(R.id.edit_content)).setText("你好");
        gagged.findViewById(R.id.btn_send).performClick();
        Dialog ban = ShadowDialog.getLatestDialog();
        assertTrue(shows(ban.getWindow().getDecorView(), String.format(gagged.getString(R.string.ban_content), "3")));
        assertEquals(before, replies.size());

        // the server's own ban (errcode 3041) reaches the post's screen
        SharedPrefs.putString("CHAT_GAG_STATUS", "0");
        JsonObject gag = new JsonObject();
        gag.addProperty("openid", "1001");
        server.table("community_gags").add(gag);
        // The post screen is opened first so that it exists to show the server's refusal.
        TopicDetailActivity topic = open("5f3a9c0100IN0001");
        QuickReplyActivity refused = Robolectric.buildActivity(QuickReplyActivity.class, quick).setup().get();
        ((EditText) refused.findViewById(R.id.edit_content)).setText("你好");
        refused.findViewById(R.id.btn_send).performClick();
        waitFor(refused::isFinishing);
        // After the reply screen finishes, the post screen shows the limit message, and the
        // replies table is unchanged.
        waitFor(() -> shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), topic.getString(R.string.topic_limit_msg)));
        assertEquals(before, replies.size());
    }
}
