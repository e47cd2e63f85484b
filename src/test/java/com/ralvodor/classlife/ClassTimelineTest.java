/*
 * Drives taps on the class timeline's rows and checks both the server and the screens each tap
 * starts. A single post spans several rows, so a row is found by its timeline id plus a filter on
 * the row's data: its button row, a reply, its pictures or its video. Tests edit the server's
 * tables before or during a run to set up each case, such as a video file not uploaded yet, a like
 * on a post that has been taken away, a second class chosen through SharedPrefs or a removed
 * kindergarten style. Sign-in and the server come from ClassKit.SignedIn.
 */
package com.ralvodor.classlife;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.activity.BigImageActivity;
import com.ralvodor.activity.ClassChatDetailActivity;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.activity.VideoDownloadAct;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.media.MediaTestKit;
import com.ralvodor.module.habit.activity.HabitInfoDetailActivity;
import com.ralvodor.activity.QuickReplyActivity;
import com.ralvodor.bean.Image;
import com.ralvodor.util.DateUtil;
import com.ralvodor.videoplayer.BabyVideoPlayActivity;
import com.ralvodor.viewopt.ReplyTextLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.classlife.ClassKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rows of the class timeline: like, reply, delete, and what a tap on each part opens. */
@RunWith(RobolectricTestRunner.class)
public class ClassTimelineTest extends ClassKit.SignedIn {
    /**
     * Finds a post in class_timelines by its timelineid; tests use it both to read and to edit the
     * record, and after a delete they wait for it to become null.
     */
    private static JsonObject post(ApiServer server, String id) {
        return server.find("class_timelines", "timelineid", id);
    }

    @Test
    public void likeReplyWithAPictureAndDeleteTheOwnReply() throws Exception {
        ClassGuideFragmentAty main = classTab();
        waitFor(() -> posts(main).size() == 10);
        loaded();

        // post 3 is liked by the user (and one more): a tap takes the like back, another gives it again
        int buttons = rowOf(main, "3", r -> r.isButtonItem);
        // Liked by the user and one more member, the button shows the count "2"; once the like is
        // taken back it shows the zan label instead.
        assertEquals("2", likeLabel(main, buttons));
        row(main, buttons).findViewById(R.id.text_chatlist_zan).performClick();
        // The likes array of post 3 is checked as text for the user's id 1001.
        waitFor(() -> !post(server, "3").getAsJsonArray("likes").toString().contains("1001"));
        assertEquals(main.getString(R.string.zan), likeLabel(main, buttons));
        later();
        row(main, buttons).findViewById(R.id.text_chatlist_zan).performClick();
        waitFor(() -> post(server, "3").getAsJsonArray("likes").toString().contains("1001"));
        later();
        assertEquals("2", likeLabel(main, buttons));

        // reply with a text and a picture
        row(main, buttons).findViewById(R.id.text_chatlist_reply).performClick();
        Intent replyIntent = started(main);
        assertEquals(QuickReplyActivity.class.getName(), replyIntent.getComponent().getClassName());
        // A reply made from the post's buttons, not to another reply, carries replyid "0".
        assertEquals("0", replyIntent.getStringExtra("replyid"));
        QuickReplyActivity reply = open(QuickReplyActivity.class, replyIntent);
        reply.findViewById(R.id.img_extras).performClick();
        // The picker is started for a result; the test answers it with one local picture under
        // selectImages, as a picker would.
        Intent pick = Shadows.shadowOf(reply).getNextStartedActivityForResult().intent;
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(MediaTestKit.localPicture(8, 8)));
        Shadows.shadowOf(reply).receiveResult(pick, 999, new Intent().putParcelableArrayListExtra("selectImages", picked));
        ((EditText) reply.findViewById(R.id.edit_content)).setText("风筝真漂亮");
        reply.findViewById(R.id.btn_send).performClick();
        // The server stores the typed text with "[图片]" appended when a picture goes with the
        // reply.
        waitFor(() -> server.find("class_replies", "content", "风筝真漂亮[图片]") != null);
        JsonObject sent = server.find("class_replies", "content", "风筝真漂亮[图片]");
        assertEquals("3", sent.get("timelineid").getAsString());
        // vpic points at a file under /files/uploads/, so the picture was uploaded first.
        assertTrue(sent.get("vpic").getAsString().contains("/files/uploads/"));
        // the new reply shows under the post
        waitFor(() -> rowOf(main, "3", r -> r.reply != null && sent.get("replyid").getAsString().equals(r.reply.replyid)) > 0);
        int mine = rowOf(main, "3", r -> r.reply != null && sent.get("replyid").getAsString().equals(r.reply.replyid));

        // the user's own reply offers delete
        clickSpan((TextView) row(main, mine).findViewById(R.id.text_chatlist2_content), -1);
        // The user's own reply offers delete in its menu.
        clickInDialog(R.string.delete);
        waitFor(() -> server.find("class_replies", "replyid", sent.get("replyid").getAsString()) == null);
        // After the server drops the reply, its row goes from the list too.
        waitFor(() -> rowOf(main, "3", r -> r.reply != null && sent.get("replyid").getAsString().equals(r.reply.replyid)) < 0);
    }

    @Test
    public void theUsersOwnPostIsDeletedFromItsMoreMenu() throws Exception {
        ClassGuideFragmentAty main = classTab();
        waitFor(() -> posts(main).size() == 10);
        // only the user's own post has the more button
        assertFalse(row(main, itemRow(main, "10"))
                .findViewById(R.id.timeline_item_more).isShown());
        // Post 3 is the user's own, so its more button is shown.
        int item = itemRow(main, "3");
        row(main, item).findViewById(R.id.timeline_item_more).performClick();
        // The more menu's delete is followed by a confirmation dialog.
        clickInDialog(R.string.delete_more);
        clickInDialog(R.string.btn_sure);
        waitFor(() -> post(server, "3") == null);
        // Deleting the post also removes its replies on the server.
        assertNull(server.find("class_replies", "timelineid", "3"));
        // every row of the post goes
        waitFor(() -> rows(main).stream().noneMatch(r -> "3".equals(r.getTimelineId())));
    }

    @Test
    public void eachPartOfARowOpensItsScreen() throws Exception {
        File upload = new File("target/uploads/timeline-video.mp4"); // the video, not uploaded yet
        // Deleting the file first makes the first download attempt fail.
        upload.delete();
        // Post 11's video_url points at that missing file on the fake server's port.
        post(server, "11").addProperty("video_url", "http://127.0.0.1:" + ApiServer.PORT + "/files/uploads/" + upload.getName());
        ClassGuideFragmentAty main = classTab();
        waitFor(() -> posts(main).size() == 10);
        list(main).getRecyclerView().smoothScrollBy(0, 5000);
        // Post 2 is on the second page, so the list is scrolled far enough to load it (12 posts).
        waitFor(() -> posts(main).size() == 12);
        int item = itemRow(main, "2");
        row(main, item).findViewById(R.id.timeline_item).performClick();
        Intent detail = started(main);
        assertEquals(ClassChatDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2", ((CheckinClassBean) detail.getParcelableExtra("classInfo")).timelineid);
        // its page shows the post's time as the row does, and its replies' times the same way
        ClassChatDetailActivity page = open(ClassChatDetailActivity.class, detail);
        ListView replies = page.findViewById(R.id.listDetail);
        // Once the list has three entries, entry 1 is checked against reply 1.
        waitFor(() -> replies.getAdapter().getCount() == 3);
        assertEquals(((TextView) row(main, item).findViewById(R.id.text_time)).getText().toString(),
                ((TextView) page.findViewById(R.id.text_time)).getText().toString());
        // createdatetime is stored in seconds; times 1000 gives the milliseconds
        // DateUtil.formatTime takes.
        long replied = server.find("class_replies", "replyid", "1").get("createdatetime").getAsLong() * 1000;
        assertEquals(DateUtil.formatTime(replied), ((TextView) replies.getAdapter().getView(1, null, replies).findViewById(R.id.text2)).getText().toString());
        // a like the server turns away (the post is gone) is taken back
        TextView like = page.findViewById(R.id.text_chatlist_zan);
        String unliked = like.getText().toString();
        JsonObject gone = post(server, "2");
        // With post 2 gone from the server, the like is turned away.
        server.table("class_timelines").remove(gone);
        like.performClick();
        // The label changes at once, before the server answers, and goes back to its old text once
        // the refusal arrives.
        assertNotEquals(unliked, like.getText().toString());
        waitFor(() -> unliked.equals(like.getText().toString()));
        // The post is put back so the rest of the test finds it.
        server.table("class_timelines").add(gone);

        // the author's avatar opens a chat with the teacher
        row(main, item).findViewById(R.id.imgUserIcon).performClick();
        Intent chat = started(main);
        assertEquals(IntentHelper.CHAT_SCREEN, chat.getComponent().getClassName());
        // Post 2's author is teacher 2001.
        assertEquals("2001", chat.getStringExtra("targetid"));

        // a picture opens the viewer at that picture
        row(main, rowOf(main, "2", r -> r.vpics != null)).findViewById(R.id.img_1).performClick();
        Intent viewer = started(main);
        assertEquals(BigImageActivity.class.getName(), viewer.getComponent().getClassName());
        // img_1 is the post's second picture, so the viewer opens at position 1.
        assertEquals(1, viewer.getIntExtra("position", -1));

        // a replier's name opens their page, the quoted name the quoted member's
        TextView quoting = row(main, rowOf(main, "2", r -> r.reply != null && "2".equals(r.reply.replyid)))
                .findViewById(R.id.text_chatlist2_content);
        // Span 1 of the reply text is the replier's name, span 2 the quoted member's name.
        clickSpan(quoting, 1);
        Intent replier = started(main);
        assertEquals(IntentHelper.USER_HOME_SCREEN, replier.getComponent().getClassName());
        assertEquals("1001", replier.getStringExtra("targetid"));
        clickSpan(quoting, 2);
        Intent quoted = started(main);
        assertEquals("2002", quoted.getStringExtra("targetid"));
        // The quoted member's page also gets their IM id and member type 1.
        assertEquals("p2002", quoted.getStringExtra("intent_imid"));
        assertEquals("1", quoted.getStringExtra("intent_mtype"));

        // the video opens the video screen, which downloads it to the memory card and plays it
        row(main, rowOf(main, "11", r -> r.hasVideoStart)).findViewById(R.id.img_0).performClick();
        Intent video = started(main);
        assertEquals(VideoDownloadAct.class.getName(), video.getComponent().getClassName());
        // The video screen gets a local path ending in video.mp4 to download to.
        assertTrue(video.getStringExtra("pathVideo").endsWith("video.mp4"));
        VideoDownloadAct player = open(VideoDownloadAct.class, video);
        // The file is missing, so the first download fails and shows the load-failed toast.
        waitFor(() -> player.getString(R.string.VideoDownloadAct_loadvideo_failed1).equals(ShadowToast.getTextOfLatestToast()));
        // Copying the stub video into target/uploads makes the address answer on the retry.
        Files.copy(Paths.get("stubs/server/files/video1.mp4"), upload.toPath());
        player.findViewById(R.id.text_refresh).performClick(); // 重试: downloaded now, it plays
        waitFor(() -> Shadows.shadowOf(player).peekNextStartedActivity() != null);
        assertEquals(BabyVideoPlayActivity.class.getName(), started(player).getComponent().getClassName());

        // the fee notice (in the list's header) opens its payment page
        list(main).getRecyclerView().scrollToPosition(0);
        layout(main);
        main.findViewById(R.id.view_pay_notice_item).performClick();
        // The header's fee notice opens the payment page at /pay/1.
        assertTrue(started(main).getStringExtra("weburl").endsWith("/pay/1"));
    }

    @Test
    public void habitAttendanceAndPostRowsOpenTheirPages() throws Exception {
        // Storing 602 under the user's last-class key opens the tab on class 602, whose first page
        // holds five posts.
        SharedPrefs.putString("LastSelectClassIdKey1001", "602");
        ClassGuideFragmentAty main = classTab();
        waitFor(() -> posts(main).size() == 5);
        // Post 17 is a habit row; its tap opens the habit detail for task 502.
        row(main, rowOf(main, "17", r -> r.isHabitItem())).findViewById(R.id.timeline_item).performClick();
        Intent habit = started(main);
        assertEquals(HabitInfoDetailActivity.class.getName(), habit.getComponent().getClassName());
        assertEquals("502", habit.getStringExtra("HABIT_TASKID"));
        HabitInfoDetailActivity page = open(HabitInfoDetailActivity.class, habit);
        TextView checkIn = page.findViewById(R.id.habit_detail_button);
        // The button's text is empty until the habit's data has loaded.
        waitFor(() -> checkIn.length() > 0);
        assertTrue(checkIn.getText().toString().startsWith("早睡早起"));
        // The failure view stays hidden once loading succeeds.
        assertEquals(View.GONE, page.findViewById(R.id.habit_detail_fail).getVisibility());

        row(main, rowOf(main, "15", r -> true)).findViewById(R.id.lin_container).performClick();
        // Post 15's row opens its attendance page.
        assertTrue(started(main).getStringExtra("weburl").endsWith("/attendance/15"));

        View postRow = row(main, rowOf(main, "16", r -> true));
        postRow.findViewById(R.id.tv_timeline_content).performClick();
        // Post 16's text opens its post page, and its author name opens plate 3.
        assertTrue(started(main).getStringExtra("weburl").endsWith("/post/16"));
        postRow.findViewById(R.id.textUserName).performClick();
        assertTrue(started(main).getStringExtra("weburl").endsWith("/plate/3"));
    }

    /** What the like button of the row at index shows: the count when liked, else its label. */
    private static String likeLabel(ClassGuideFragmentAty main, int index) {
        // The like control is a ReplyTextLayout; the label is read from the TextView it wraps.
        return ((ReplyTextLayout) row(main, index).findViewById(R.id.text_chatlist_zan)).getTextView().getText().toString();
    }

    @Test
    public void aPictureWithNoFileIsSharedByItsAddress() throws Exception {
        server.table("kindergarten_styles").remove(0); // with a style, a watermarked file is shared
        // Without a style, the share intent carries the picture's address on the server as
        // EXTRA_TEXT.
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/files/splash.png",
                sharePicture(classTab()).getStringExtra(Intent.EXTRA_TEXT));
    }
}
