/*
 * Covers the main screen's conversations and contacts tabs, each opened by building
 * ClassGuideFragmentAty with the tab's name in the "Class" extra. Conversation rows are driven by
 * raw touch events: a tap opens the chat, and a slow leftward swipe opens a row to its delete
 * button. Contacts come from the local contact store and MapConfig's class list, and reload when a
 * ContactsChangeEvent is posted. The last test follows clicks from a contact or class row to the
 * chat or member screens by reading the started intents.
 */
package com.ralvodor.chat;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.ralvodor.R;
import com.ralvodor.activity.ChatClassContactAty;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.homepage.conversation.item.ConversationItemHolder;
import com.ralvodor.homepage.conversation.view.TouchRemoveRecyclerView;
import com.ralvodor.sharelibrary.event.ContactsChangeEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The conversations and contacts tabs of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class ConversationAndContactsTest extends ChatTestBase {

    private ClassGuideFragmentAty open(String tab) {
        // The "Class" extra picks which tab the main screen shows first.
        return Robolectric.buildActivity(ClassGuideFragmentAty.class, new Intent().putExtra("Class", tab)).setup().get();
    }

    private static void touch(TouchRemoveRecyclerView list, long down, int action, float x, float y) {
        // The DOWN event is stamped at the down time and every other action 400 ms later, so a
        // move or release comes 400 ms after its press.
        MotionEvent e = MotionEvent.obtain(down, down + (action == MotionEvent.ACTION_DOWN ? 0 : 400), action, x, y, 0);
        list.dispatchTouchEvent(e);
        // Recycling returns the event to MotionEvent's pool once it has been dispatched.
        e.recycle();
    }

    @Test
    public void conversationsListNewMessagesAndARowSwipedLeftDeletesItsConversation() throws Exception {
        receive("p2002", "你好");
        ClassGuideFragmentAty main = open("Conversation");
        TouchRemoveRecyclerView list = main.findViewById(R.id.rv_conversation);
        // One conversation exists before the screen opens, so it starts with one row.
        waitFor(() -> list.getChildCount() == 1);

        receive("p2003", "明天见");
        waitFor(() -> list.getChildCount() == 2);
        // Index 0 is the conversation that received the newest message, "p2003", so rows are
        // ordered by the latest message.
        ConversationItemHolder newest = (ConversationItemHolder) list.getChildViewHolder(list.getChildAt(0));
        assertEquals("明天见", ((TextView) newest.contentLayout.findViewById(R.id.tv_msg)).getText().toString());

        // a tap opens the chat
        float y = list.getChildAt(1).getTop() + 10;
        // y is 10 px inside the second row, which belongs to "p2002".
        long t = SystemClock.uptimeMillis();
        touch(list, t, MotionEvent.ACTION_DOWN, 200, y);
        // Press and release at the same point form a tap.
        touch(list, t, MotionEvent.ACTION_UP, 200, y);
        assertEquals("p2002", Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("userId"));

        // a slow swipe left opens the row to its delete button, which deletes the conversation
        ConversationItemHolder row = (ConversationItemHolder) list.getChildViewHolder(list.getChildAt(1));
        // Two moves of 50 px to the left, 100 px in all, then a release at the last point.
        touch(list, t, MotionEvent.ACTION_DOWN, 200, y);
        touch(list, t, MotionEvent.ACTION_MOVE, 150, y);
        touch(list, t, MotionEvent.ACTION_MOVE, 100, y);
        touch(list, t, MotionEvent.ACTION_UP, 100, y);
        // The row's content is scrolled left by exactly the delete button's width, which means the
        // row is fully open.
        assertEquals(row.deleteButton.getWidth(), row.contentLayout.getScrollX());
        row.deleteButton.performClick();
        // Deleting removes the conversation's messages from the chat manager, so it has no last
        // message.
        assertNull(EMChatManager.getInstance().getConversation("p2002").getLastMessage());
        waitFor(() -> list.getChildCount() == 1);
    }

    @Test
    public void contactsShowClassesAndContactsAndFollowTheirEvents() throws Exception {
        CheckinClassBean cls = new CheckinClassBean();
        cls.classid = "601";
        cls.classname = "小一班";
        MapConfig.checkinClassList.clear();
        MapConfig.checkinClassList.add(cls);
        // Status 1 is a normal contact and shows. The status-2 contact added next does not, so the
        // list holds the class and one contact.
        keepContact("2002", "p2002", "旧名字", 1);
        keepContact("2001", "t2001", "被拉黑", 2);
        ClassGuideFragmentAty main = open("Contacts");
        ListView list = main.findViewById(R.id.lv_contacts);
        waitFor(() -> list.getCount() == 2);
        // Classes come before contacts.
        assertEquals("601", ((ChatUser) list.getItemAtPosition(0)).getClassid());

        keepContact("2003", "p2003", "豆豆妈妈", 1);
        // Event 0 reloads the local store, so the contact added just before appears.
        EventBus.post(new ContactsChangeEvent(0));
        waitFor(() -> list.getCount() == 3);
        EventBus.post(new ContactsChangeEvent(1));
        // Event 1 refreshes contacts from the server, which replaces the stored nick of "p2002",
        // the row at position 2.
        waitFor(() -> "果果爸爸".equals(((ChatUser) list.getItemAtPosition(2)).getNick()));

        // a contact opens the chat, a class its members, a member the chat with the member
        ListView rows = list;
        // Rows are built through the adapter. Position 1 is the contact "p2003" and opens its
        // chat.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.relContact).performClick();
        assertEquals("p2003", Shadows.shadowOf(main).getNextStartedActivity().getStringExtra("userId"));
        // Position 0 is the class, which opens its member list.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.relContact).performClick();
        Intent members = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ChatClassContactAty.class.getName(), members.getComponent().getClassName());
        ChatClassContactAty aty = Robolectric.buildActivity(ChatClassContactAty.class, members).setup().get();
        ListView memberList = aty.findViewById(R.id.lv_contacts);
        waitFor(() -> memberList.getCount() == 2);
        memberList.getAdapter().getView(0, null, memberList).findViewById(R.id.relContact).performClick();
        Intent chat = Shadows.shadowOf(aty).getNextStartedActivity();
        assertEquals("t2001", chat.getStringExtra("userId"));
        // A member's chat is opened with both the IM id and the user id.
        assertEquals("2001", chat.getStringExtra("targetid"));
    }
}
