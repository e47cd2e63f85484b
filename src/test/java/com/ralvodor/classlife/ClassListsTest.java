/*
 * Robolectric tests that open ClassChatListActivity for one style with class 601's check-in,
 * signed in as parent 1001 through ClassKit.SignedIn, and check what the list shows and what taps
 * change on the ApiServer. list(style) opens the screen, and shown() reads each post's timelineid
 * from the expandable list's groups. ofPost() and ofReply() find a row's view by scrolling the
 * list position by position with select() and then searching the laid-out views for a matching
 * tag. Because off-screen rows are recycled, a view found this way is valid only while its row
 * stays in sight.
 */
package com.ralvodor.classlife;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.activity.ClassChatDetailActivity;
import com.ralvodor.activity.ClassChatListActivity;
import com.ralvodor.activity.QuickReplyActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.helper.IntentHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;


import static com.ralvodor.classlife.ClassKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The class lists (ClassChatListActivity): notices, courses and recipes by style, and the whole class life. */
@RunWith(RobolectricTestRunner.class)
public class ClassListsTest extends ClassKit.SignedIn {
    /** The user's place in class 601, as the class tab has it. */
    private static CheckinClassBean class601() {
        // Each field is set by hand. Checkinid 11 is the check-in whose memberid the notices test
        // later changes, so that the server refuses the list.
        CheckinClassBean checkin = new CheckinClassBean();
        checkin.checkinid = "11";
        checkin.classid = "601";
        checkin.classname = "小一班";
        checkin.kindergartenid = "501";
        checkin.roleid = "1";
        checkin.nick = "乐乐妈妈";
        return checkin;
    }

    /**
     * The tests use styles 2, 3 and 4 for notices, courses and recipes, and 0 for the whole class
     * life. Every call opens a new screen that closeAll() ends after the test.
     */
    private static ClassChatListActivity list(int style) {
        return open(ClassChatListActivity.class, new Intent().putExtra("style", style).putExtra("classInfo", class601()));
    }

    private static ListView listView(Activity list) {
        return list.findViewById(R.id.listClassList);
    }

    /** Scrolls the list to the row at pos and lets it lay out. */
    private static void select(ListView view, int pos) {
        // The loop stops once pos lies between the first and last visible positions, or after 50
        // steps of 300 px. For example, with rows 0 to 5 visible and pos 12, it scrolls down.
        // Laying out first keeps the visible positions current, and idling lets the scroll's
        // posted work run.
        for (int i = 0; i < 50 && (view.getFirstVisiblePosition() > pos || view.getLastVisiblePosition() < pos); i++) {
            layout((Activity) view.getContext());
            view.scrollListBy(view.getFirstVisiblePosition() > pos ? -300 : 300);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private static List<String> shown(Activity list) {
        // Each group is one post. Before the adapter is set this returns an empty list, so
        // waitFor() keeps polling.
        ExpandableListAdapter adapter = ((android.widget.ExpandableListView) listView(list)).getExpandableListAdapter();
        List<String> ids = new ArrayList<>();
        for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
            ids.add(((ClassChatListBean) adapter.getGroup(i)).data.timelineid);
        }
        return ids;
    }

    /** The view with the id of post timelineid's row, scrolled into sight. */
    private static View ofPost(Activity list, int id, String timelineid) {
        ListView view = listView(list);
        // Only visible rows have views, so each position is brought into sight before the whole
        // list's view tree is searched. Key 0 matches against the view's own tag.
        for (int pos = 0; pos < view.getCount(); pos++) {
            select(view, pos);
            View found = tagged(view, id, 0, tag -> tag instanceof ClassChatItemDataBean
                    && timelineid.equals(((ClassChatItemDataBean) tag).timelineid));
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no row of " + timelineid);
    }

    private static TextView ofReply(Activity list, String replyid) {
        ListView view = listView(list);
        for (int pos = 0; pos < view.getCount(); pos++) {
            select(view, pos);
            // A reply's text view carries its ReplyData under a key equal to the view's own id.
            // Other views with this id may have no such tag, hence the null check.
            View found = tagged(view, R.id.text_chatlist2_content, R.id.text_chatlist2_content,
                    tag -> tag != null && replyid.equals(((ClassChatItemDataBean.ReplyData) tag).replyid));
            if (found != null) {
                return (TextView) found;
            }
        }
        throw new AssertionError("no reply " + replyid);
    }

    @Test
    public void noticesCoursesAndRecipesShowTheirStyleOnly() throws Exception {
        ClassChatListActivity notices = list(2);
        waitFor(() -> shown(notices).size() == 2);
        assertEquals(Arrays.asList("12", "1"), shown(notices));
        assertEquals(notices.getString(R.string.pop_tongzhi), ((TextView) notices.findViewById(R.id.textClassName)).getText().toString());
        ClassChatListActivity courses = list(3);
        waitFor(() -> shown(courses).size() == 1);
        assertEquals("4", shown(courses).get(0));
        ClassChatListActivity recipes = list(4);
        waitFor(() -> shown(recipes).size() == 1);
        assertEquals("5", shown(recipes).get(0));
        // a list the server turns away (the user left the class) offers to try again
        server.find("class_checkins", "checkinid", "11").addProperty("memberid", "1002");
        ClassChatListActivity refused = list(2);
        waitFor(() -> refused.findViewById(R.id.ly_loading_fail).getVisibility() == View.VISIBLE);
    }

    @Test
    public void theClassLifePagesRefreshesLikesRepliesAndOpens() throws Exception {
        ClassChatListActivity life = list(0);
        waitFor(() -> shown(life).size() == 10);
        // the end of the list brings the next page
        for (int i = 0; i < 10 && shown(life).size() == 10; i++) {
            select(listView(life), listView(life).getCount() - 1);
            drag(listView(life), 600, 100); // pulled up at the end
            settle();
        }
        waitFor(() -> shown(life).size() == 12);
        assertEquals(Arrays.asList("2", "1"), shown(life).subList(10, 12));

        // like post 10, the likes the server gives back show
        later();
        ofPost(life, R.id.text_chatlist_zan, "10").performClick();
        waitFor(() -> server.find("class_timelines", "timelineid", "10").getAsJsonArray("likes").size() == 1);

        // reply to post 10
        ofPost(life, R.id.text_chatlist_reply, "10").performClick();
        // The reply screen is asked for a result. The test opens it itself and hands its result
        // back through receiveResult().
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(life).getNextStartedActivityForResult();
        assertEquals(QuickReplyActivity.class.getName(), asked.intent.getComponent().getClassName());
        QuickReplyActivity reply = open(QuickReplyActivity.class, asked.intent);
        ((EditText) reply.findViewById(R.id.edit_content)).setText("谢谢老师");
        reply.findViewById(R.id.btn_send).performClick();
        waitFor(reply::isFinishing);
        JsonObject sent = server.find("class_replies", "content", "谢谢老师");
        assertEquals("10", sent.get("timelineid").getAsString());
        Shadows.shadowOf(life).receiveResult(asked.intent, Shadows.shadowOf(reply).getResultCode(),
                Shadows.shadowOf(reply).getResultIntent());
        assertTrue(ofReply(life, sent.get("replyid").getAsString()).getText().toString().contains("谢谢老师"));

        // the quoted member's name opens a chat with the quoted member
        TextView quoting = ofReply(life, "2");
        // Type 2 is the quoted member's name within the reply.
        clickSpan(quoting, 2);
        Intent chat = started(life);
        assertEquals(IntentHelper.CHAT_SCREEN, chat.getComponent().getClassName());
        assertEquals("2002", chat.getStringExtra("targetid"));
        assertEquals("p2002", chat.getStringExtra("intent_imid"));
        assertEquals(2002L, chat.getLongExtra("INTENT_MEMBER_ID", 0));
        assertEquals("果果爸爸", chat.getStringExtra("INTENT_USER_NAME"));

        // the user's own reply is deleted
        clickSpan(ofReply(life, "2"), -1);
        clickInDialog(R.string.delete);
        waitFor(() -> server.find("class_replies", "replyid", "2") == null);

        // a post opens its detail
        ofPost(life, R.id.text_chatlist_zan, "10");
        View body = tagged(listView(life), R.id.timeline_item, 0, tag -> true);
        body.performClick();
        assertEquals(ClassChatDetailActivity.class.getName(), started(life).getComponent().getClassName());

        // pulled down, the first page comes again (post 12 is gone meanwhile)
        server.table("class_timelines").remove(server.find("class_timelines", "timelineid", "12"));
        select(listView(life), 0);
        // A 600 px pull down from the top of the list asks for the first page again.
        drag(listView(life), 100, 700);
        waitFor(() -> shown(life).size() == 10 && "11".equals(shown(life).get(0)));
    }
}
