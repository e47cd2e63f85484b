/*
 * Tests the messages tab of the main screen with ChatTestBase's signed-in account and its chat and
 * message stores. Each test fills those stores with a saved class notice, a pushed public-account
 * message or incoming chat texts. It then opens ClassGuideFragmentAty on the "ChatHome" tab and
 * reads rows from listChathome's adapter. rowOf finds rows by chat id or by fixed item type, so
 * positions are never hard-coded. Clicks and long presses are checked by the intents, toasts and
 * store contents they leave.
 */
package com.ralvodor.chat;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.ralvodor.R;
import com.ralvodor.activity.FamilyMessageListActivity;
import com.ralvodor.activity.LoginActivity;
import com.ralvodor.activity.LoginActivityTest;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.activity.MessageListActivity;
import com.ralvodor.activity.PublicNewsActivity;
import com.ralvodor.bean.ChatItemBean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.igexin.MessageDbCache;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.igexin.PushHelper;
import com.lidroid.xutils.DbUtils;
import com.ralvodor.module.chatting.ChattingParentActivity;
import com.ralvodor.bean.PublicMessageBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;

import base.app.util.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The messages tab of the main screen (ChatHomeFragment). */
@RunWith(RobolectricTestRunner.class)
public class ChatHomeFragmentTest extends ChatTestBase {

    /**
     * The list fills asynchronously, so this waits until the adapter is set and the given chat's
     * row appears.
     */
    private ListView openTab(String chat) throws Exception {
        ClassGuideFragmentAty main = Robolectric.buildActivity(ClassGuideFragmentAty.class, new Intent().putExtra("Class", "ChatHome")).setup().get();
        ListView list = main.findViewById(R.id.listChathome);
        waitFor(() -> list.getAdapter() != null && rowOf(list, chat) >= 0);
        return list;
    }

    /**
     * A String matches a chat row whose chat id equals it; an Integer matches a fixed row of that
     * itemType, such as 1 for the class row or 3 for the public-account row. It returns -1 when
     * nothing matches, which tests use to check that a row is gone.
     */
    private int rowOf(ListView list, Object pred) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (pred instanceof String && item instanceof ChatUser && !(item instanceof ChatItemBean)
                    && pred.equals(((ChatUser) item).getHuanxinId())) {
                return i;
            }
            if (pred instanceof Integer && item instanceof ChatItemBean && ((ChatItemBean) item).itemType == (Integer) pred) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void rowsShowTheClassCommunityPublicAndChatMessagesAndOpenTheirScreens() throws Exception {
        ClassAndCommunityMessageBean notice = new ClassAndCommunityMessageBean();
        notice.type = "class";
        notice.isRead = 1;
        notice.openId = "1001";
        notice.nick = "王老师";
        notice.content = "明天春游";
        // The notice is saved straight into the message cache, as type "class" for openid 1001.
        MessageDbCache.getInstance().save(app, notice);
        // Registers and runs the push service first, so the push below has a service to reach.
        PushHelper.register(app);
        runPushService();
        // Pushes PUBLIC_MSG as type "public" for cid 18, then polls until the cache counts one
        // unread message for account 18.
        push("public", "1|18", PUBLIC_MSG);
        waitFor(() -> MessageDbCache.getInstance().countUnreadPublicMessagesByCid("1001", "18") == 1);
        receive("p2002", "你好");

        ListView list = openTab("p2002");
        ChatItemBean classRow = (ChatItemBean) list.getAdapter().getItem(rowOf(list, 1));
        // The class row joins the notice's nick and content with a reply marker in between.
        assertEquals("王老师回复：明天春游", classRow.itemMsg);
        assertEquals(1, classRow.itemUnread);
        ChatItemBean publicRow = (ChatItemBean) list.getAdapter().getItem(rowOf(list, 3));
        assertEquals("园所通知", publicRow.itemName);
        assertEquals(1, publicRow.itemUnread);
        int chat = rowOf(list, "p2002");
        assertEquals(1, ((ChatUser) list.getAdapter().getItem(chat)).getUnReadMsgCount());

        ClassGuideFragmentAty main = (ClassGuideFragmentAty) list.getContext();
        // The class row opens MessageListActivity for a result with type "1", the next fixed row
        // with type "2", and the public row opens PublicNewsActivity with id 18.
        list.performItemClick(null, rowOf(list, 1), 0);
        Intent classList = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MessageListActivity.class.getName(), classList.getComponent().getClassName());
        assertEquals("1", classList.getStringExtra("type"));
        list.performItemClick(null, rowOf(list, 2), 0);
        assertEquals("2", Shadows.shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("type"));
        list.performItemClick(null, rowOf(list, 3), 0);
        Intent news = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(PublicNewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals(18, news.getIntExtra("id", 0));
        // the account's messages, newest first
        PublicNewsActivity newsScreen = Robolectric.buildActivity(PublicNewsActivity.class, news).setup().get();
        ListView newsList = newsScreen.findViewById(R.id.list);
        waitFor(() -> newsList.getCount() == 2);
        assertEquals("放假安排", ((TextView) newsList.getAdapter().getView(0, null, newsList).findViewById(R.id.text1)).getText().toString());
        assertEquals("园所通知", ((TextView) newsScreen.findViewById(R.id.title_bar_center_text)).getText().toString());
        // opened, the account's messages are read
        waitFor(() -> ((ChatItemBean) list.getAdapter().getItem(rowOf(list, 3))).itemUnread == 0);
        assertEquals(0, MessageDbCache.getInstance().countUnreadPublicMessagesByCid("1001", "18"));
        list.performItemClick(null, chat, 0);
        Intent chatScreen = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals("com.ralvodor.module.chatting.ChattingParentActivity", chatScreen.getComponent().getClassName());
        assertEquals("p2002", chatScreen.getStringExtra("userId"));

        // an incoming message reloads the counts; one from someone new adds a row
        receive("p2002", "在吗");
        // A text from a sender with no row makes the tab add one. The earlier chat's count rising
        // to 2 shows the counts were reloaded.
        receive("t2003", "明天见");
        waitFor(() -> rowOf(list, "t2003") >= 0);
        assertEquals(2, ((ChatUser) list.getAdapter().getItem(rowOf(list, "p2002"))).getUnReadMsgCount());
    }

    @Test
    public void longPressDeletesChatsAndPublicAccountsButNotTheFixedRowsOrAdmins() throws Exception {
        // "admin" gets a conversation here so the tab has a row that must not be deletable.
        receive("p2002", "你好");
        receive("admin", "系统通知");
        ListView list = openTab("admin");

        // Long-pressing the fixed class row offers no dialog and only shows the delete-failed
        // toast.
        list.getOnItemLongClickListener().onItemLongClick(list, null, rowOf(list, 1), 0);
        assertEquals(app.getString(R.string.chathome_delete_fail), ShadowToast.getTextOfLatestToast());

        // For admin the dialog opens and delete is chosen, but the cannot-delete toast shows and
        // the single message stays.
        list.getOnItemLongClickListener().onItemLongClick(list, null, rowOf(list, "admin"), 0);
        chooseDelete();
        assertEquals(app.getString(R.string.bl_cannot_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(1, EMChatManager.getInstance().getConversation("admin").getAllMessages().size());

        // An ordinary chat loses its messages at once. The row disappears only after the tab
        // reloads, hence the polling.
        list.getOnItemLongClickListener().onItemLongClick(list, null, rowOf(list, "p2002"), 0);
        chooseDelete();
        assertNull(EMChatManager.getInstance().getConversation("p2002").getLastMessage());
        waitFor(() -> rowOf(list, "p2002") < 0);
    }

    /**
     * Finds the dialog's list in its window and clicks item 0, which these tests treat as delete.
     */
    private void chooseDelete() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = findList(dialog.getWindow().getDecorView());
        items.performItemClick(null, 0, 0);
    }

    /**
     * Depth-first search of the view tree; it returns the first ListView found, or null if there
     * is none.
     */
    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    @Test
    public void signedInTheServersBanAndKeywordsReachTheChat() throws Exception {
        receive("p2002", "你好");
        // Signs in through LoginActivityTest's helper, then clicks tab child 4, which this test
        // takes to be the messages tab.
        ClassGuideFragmentAty main = LoginActivityTest.signedInMain();
        ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(4).performClick();
        ListView list = main.findViewById(R.id.listChathome);
        waitFor(() -> list.getAdapter() != null && rowOf(list, "p2002") >= 0);
        list.performItemClick(null, rowOf(list, "p2002"), 0);
        ActivityController<ChattingParentActivity> open = Robolectric.buildActivity(ChattingParentActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        ChattingParentActivity chat = open.get();
        // Opening the chat shows the ban tip, and the conversation's last message carries the
        // attribute "gag" set to "1".
        assertEquals(View.VISIBLE, chat.findViewById(R.id.tv_gag_tip).getVisibility());
        assertEquals("1", EMChatManager.getInstance().getConversation("p2002").getLastMessage().getStringAttribute("gag", null));

        ((EditText) chat.findViewById(R.id.et_input)).setText("说坏话");
        chat.findViewById(R.id.btn_send).performClick();
        // Sending text with a blocked word shows the blocked toast, and the conversation then
        // holds 2 messages.
        assertEquals(app.getString(R.string.chat_keyword_blocked), ShadowToast.getTextOfLatestToast());
        assertEquals(2, EMChatManager.getInstance().getConversation("p2002").getAllMessages().size());
        open.destroy(); // an open chat reads the next test's messages
    }

    @Test
    public void signedOutTheLoginButtonOpensSignIn() throws Exception {
        // Overrides the login the base class set, so the tab shows its empty view with a login
        // button.
        SharedPrefs.putBoolean("hasLogin", false);
        ClassGuideFragmentAty main = Robolectric.buildActivity(ClassGuideFragmentAty.class, new Intent().putExtra("Class", "ChatHome")).setup().get();
        View empty = main.findViewById(R.id.listChathome_empty);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
