/*
 * Tests the class and community inbox. Rows are written straight into MessageDbCache for user
 * "1001", and MessageListActivity is opened with type "1" (class) or "2" (community). Each row
 * opens a menu dialog whose options are picked by their visible text. The tests check the intents
 * started, the report and delete calls on the server tables, and what stays in the local cache.
 * The list adapter has a header and a footer, so row n sits at adapter position n + 1.
 */
package com.ralvodor.chat;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.ClassChatDetailActivity;
import com.ralvodor.activity.ClassChatDetailReplyAcitivity;
import com.ralvodor.activity.MessageListActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.igexin.MessageDbCache;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The class and community inbox (MessageListActivity). */
@RunWith(RobolectricTestRunner.class)
public class MessageListTest extends ChatTestBase {

    /**
     * Every stored message belongs to user "1001", points at post "77" on plate "8", and has
     * content made from a fixed prefix plus its timelineid, so each row is unique.
     */
    private ClassAndCommunityMessageBean store(String type, int dataType, String timelineid, String style) {
        ClassAndCommunityMessageBean m = new ClassAndCommunityMessageBean();
        m.type = type;
        m.openId = "1001";
        m.isRead = 1;
        m.dataType = dataType;
        m.timelineid = timelineid;
        m.postid = "77";
        m.plateid = "8";
        m.style = style;
        m.nick = "王老师";
        m.content = "内容" + timelineid;
        MessageDbCache.getInstance().save(app, m);
        return m;
    }

    /**
     * The count includes a header and a footer. For example, 20 rows give an adapter count of 22.
     */
    private MessageListActivity open(String type, int rows) throws Exception {
        MessageListActivity inbox = Robolectric.buildActivity(MessageListActivity.class, new Intent().putExtra("type", type)).setup().get();
        ListView list = inbox.findViewById(R.id.listMessages);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows + 2); // with header and footer
        return inbox;
    }

    private static void tapRow(MessageListActivity inbox, int row) {
        ListView list = inbox.findViewById(R.id.listMessages);
        // row + 1 skips the header, and the click goes to the row's bg_layout, which opens the
        // menu.
        list.getAdapter().getView(row + 1, null, list).findViewById(R.id.bg_layout).performClick();
    }

    private static void choose(String option) {
        // Picks a menu option in the latest dialog by its text, through find.
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), option).performClick();
    }

    /**
     * Depth-first search for the first TextView whose text equals text, or null if there is none.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void classMessagesComeTwentyAPageAndAreRepliedToDeletedAndReported() throws Exception {
        // Twenty class messages with timelineids 600 to 619, then "501" stored last, 21 in all.
        for (int i = 0; i < 20; i++) {
            store("class", 1, String.valueOf(600 + i), null);
        }
        store("class", 1, "501", null);
        // The first page shows 20 rows. The 21st only comes after the footer is clicked.
        MessageListActivity inbox = open("1", 20);
        ListView list = inbox.findViewById(R.id.listMessages);
        ViewGroup footer = (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.getChildAt(0).performClick();
        // 21 rows plus header and footer.
        waitFor(() -> list.getAdapter().getCount() == 23);
        // Once both pages are loaded, no class message of user "1001" counts as unread.
        assertEquals(0, MessageDbCache.getInstance().countUnreadClassMessages("1001"));

        tapRow(inbox, 0); // the newest: 501
        choose(app.getString(R.string.homemes_dailog_reply));
        Intent reply = Shadows.shadowOf(inbox).getNextStartedActivityForResult().intent;
        assertEquals(ClassChatDetailReplyAcitivity.class.getName(), reply.getComponent().getClassName());
        // Reply opens the reply screen for a result with the tapped post's timelineid.
        assertEquals("501", reply.getStringExtra("timelineid"));

        tapRow(inbox, 0);
        choose(app.getString(R.string.homemes_dailog_jubao));
        // Reason item 1 is chosen. The server receives its text, not its index.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 0);
        waitFor(() -> server.table("timelinereports").size() == 1);
        assertEquals(app.getString(R.string.huatidetail_jubao_2),
                server.table("timelinereports").get(0).getAsJsonObject().get("reason").getAsString());

        tapRow(inbox, 0);
        choose(app.getString(R.string.homemes_dailog_del));
        // Delete asks for confirmation before it removes anything.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        waitFor(() -> list.getAdapter().getCount() == 22);
        // The deleted notice is gone from the server.
        assertTrue(server.find("notices", "id", "501") == null);
        // 20 messages remain locally. They fit in page 1 of 20, so page 2 is empty.
        assertEquals(20, MessageDbCache.getInstance().queryClassMessages("1001", 1).size());
        assertEquals(0, MessageDbCache.getInstance().queryClassMessages("1001", 2).size());
    }

    @Test
    public void detailOpensTheScreenOfTheTappedMessagesTypeAndCommunityMessagesAreDeletedHere() throws Exception {
        // Two community messages: "701" with dataType 26 and no style, and "702" with dataType 29
        // and style "5".
        store("community", 26, "701", null);
        store("community", 29, "702", "5");
        MessageListActivity inbox = open("2", 2);

        tapRow(inbox, 0); // 702: a community topic
        choose(app.getString(R.string.homemes_dailog_detail));
        Intent topic = Shadows.shadowOf(inbox).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        // The topic id joins postid "77" and plateid "8" with three underscores.
        assertEquals("77___8", topic.getStringExtra("id"));

        tapRow(inbox, 1); // 701: a class post, through the same menu
        choose(app.getString(R.string.homemes_dailog_detail));
        Intent post = Shadows.shadowOf(inbox).getNextStartedActivity();
        assertEquals(ClassChatDetailActivity.class.getName(), post.getComponent().getClassName());
        // The class post screen gets a CheckinClassBean holding the message's timelineid.
        assertEquals("701", ((CheckinClassBean) post.getParcelableExtra("classInfo")).timelineid);

        tapRow(inbox, 1);
        choose(app.getString(R.string.homemes_dailog_del));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        ListView list = inbox.findViewById(R.id.listMessages);
        // One row plus header and footer remain after the delete.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals(1, MessageDbCache.getInstance().queryCommunityMessages("1001", 1).size());
    }
}
