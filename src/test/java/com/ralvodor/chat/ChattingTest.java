/*
 * Drives the chat screen in Robolectric against the chat manager and the in-memory server tables
 * that ChatTestBase provides. Each test builds ChattingParentActivity for one IM id and acts
 * through its views. It then checks the conversation's stored messages, toasts, started intents
 * and server tables. Robolectric does not launch the screens the chat opens. The tests take each
 * started intent, build the target activity from it by hand, and hand its result intent back with
 * receiveResult so the chain can go on. Static state such as MapConfig's class lists and
 * SharedPrefs keys is set inside each test that depends on it.
 */
package com.ralvodor.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.activity.MemberPageTest;
import com.ralvodor.activity.BigImageActivity;
import com.ralvodor.activity.ChatClassContactAty;
import com.ralvodor.activity.ChattingForwardAty;
import com.ralvodor.activity.ChattingMoreActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.igexin.MessageDbCache;
import com.ralvodor.module.chatting.ChattingParentActivity;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.view.dialog.ActionListDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import base.app.util.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The chat screen (ChattingParentActivity) and the screens it opens. */
@RunWith(RobolectricTestRunner.class)
public class ChattingTest extends ChatTestBase {

    /**
     * setup() runs create, start and resume, so the views exist and the first loads have begun
     * before the test touches anything. The "userId" extra carries the peer's IM id, for example
     * "p2002".
     */
    private ChattingParentActivity chat(String imid) throws Exception {
        ChattingParentActivity chat = Robolectric.buildActivity(ChattingParentActivity.class,
                new Intent().putExtra("userId", imid)).setup().get();
        return chat;
    }

    /**
     * Reads straight from the chat manager singleton, so it sees what any activity in the same
     * test sent, cleared or received, not only this screen.
     */
    private static List<EMMessage> messages(String imid) {
        return EMChatManager.getInstance().getConversation(imid).getAllMessages();
    }

    /**
     * The RecyclerView's child count covers only laid-out rows, so tests use it as a message count
     * only for conversations of one or two messages.
     */
    private static RecyclerView list(Activity chat) {
        return chat.findViewById(R.id.rv_messages);
    }

    /**
     * Fills the input and clicks send, the same path a user takes. Callers then check the
     * conversation and whether the input was emptied.
     */
    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_input)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    /**
     * Depth-first search for the first ListView under v, so the long-press dialog's list is found
     * by its type rather than its id. Returns null when no ListView is found.
     */
    private static ListView dialogList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        // For a view that is not a ViewGroup the loop condition fails at once, so a leaf that is
        // not a list falls through to null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = dialogList(((ViewGroup) v).getChildAt(i));
            if (l != null) {
                return l;
            }
        }
        return null;
    }

    @Test
    public void textsGoBothWaysAndThePeerIsNamedFromTheServer() throws Exception {
        ChattingParentActivity chat = chat("p2002");
        TextView title = chat.findViewById(R.id.title_bar_center_text);
        // The title starts out without the peer's nick. It changes only after the member info
        // arrives from the server, so the test polls for it instead of asserting at once.
        waitFor(() -> "果果爸爸".equals(title.getText().toString()));
        // The peer fetched for IM id "p2002" is cached in the local chat user DAO with user id
        // "2002", which later reports and relations use as targetid.
        assertEquals("2002", ChatLoginHelper.getChatUserDao(app).findByImid("p2002").getUserId());

        send(chat, "你好");
        // The sent text is the first and only message in the conversation, which shows that
        // sending stores it through the chat manager.
        assertEquals("你好", ((TextMessageBody) messages("p2002").get(0).getBody()).getMessage());
        assertEquals("", ((EditText) chat.findViewById(R.id.et_input)).getText().toString());
        receive("p2002", "在的");
        // Two rows: the sent text at index 0 and the received one at index 1.
        waitFor(() -> list(chat).getChildCount() == 2);
        assertEquals("在的", ((TextView) list(chat).getChildAt(1).findViewById(R.id.tv_content)).getText().toString());
        // A message that arrives while its chat is open is counted as read, so the unread count
        // stays 0.
        assertEquals(0, EMChatManager.getInstance().getConversation("p2002").getUnreadMsgCount());
    }

    @Test
    public void aTextWithAKeywordIsReportedAndKeptBackOnlyForMatchType2() throws Exception {
        // The keyword list is a JSON array of strings held in SharedPrefs.
        SharedPrefs.putString("CHAT_GAG_KEYWORDS", "[\"坏话\"]");
        SharedPrefs.putString("CHAT_GAG_KEYWORD_MODE", "2");
        ChattingParentActivity chat = chat("p2002");
        waitFor(() -> "果果爸爸".equals(((TextView) chat.findViewById(R.id.title_bar_center_text)).getText().toString()));
        send(chat, "说坏话");
        // In mode "2" a text with a keyword never reaches the conversation, and a toast tells the
        // user instead.
        assertTrue(messages("p2002").isEmpty());
        assertEquals(app.getString(R.string.chat_keyword_blocked), ShadowToast.getTextOfLatestToast());
        // The report is posted in the background, so the test waits for the keywordsubmits table
        // to fill.
        waitFor(() -> server.table("keywordsubmits").size() == 1);
        JsonObject report = server.table("keywordsubmits").get(0).getAsJsonObject();
        assertEquals("坏话", report.get("match_keywords").getAsString());
        // targetid is the peer's user id ("2002"), not the IM id "p2002".
        assertEquals("2002", report.get("targetid").getAsString());

        SharedPrefs.putString("CHAT_GAG_KEYWORD_MODE", "1");
        send(chat, "又说坏话");
        // In mode "1" the text is still sent (one stored message), and it is also reported, which
        // is the second row waited for next.
        assertEquals(1, messages("p2002").size());
        waitFor(() -> server.table("keywordsubmits").size() == 2);
    }

    @Test
    public void aPictureIsSentAndOpensLarge() throws Exception {
        ChattingParentActivity chat = chat("p2002");
        chat.findViewById(R.id.btn_image).performClick();
        // The image button starts a picker for a result, and its intent action must be
        // ACTION_GET_CONTENT.
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A three-byte file whose length is checked below, showing that the image body points at a
        // copy of the picked content.
        File picture = new File(app.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{1, 2, 3});
        }
        // Answers the pending pick with the file's URI, as a gallery would.
        Shadows.shadowOf(chat).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        EMMessage sent = messages("p2002").get(0);
        assertEquals(3, new File(((ImageMessageBody) sent.getBody()).getLocalUrl()).length());

        waitFor(() -> list(chat).getChildCount() == 1);
        // Tapping the picture in its row opens the full-size viewer.
        list(chat).getChildAt(0).findViewById(R.id.iv).performClick();
        Intent big = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(BigImageActivity.class.getName(), big.getComponent().getClassName());
        assertTrue(big.getBooleanExtra("fromChat", false));
        // fromChat marks the viewer as opened from a chat, and chatpics holds the conversation's
        // pictures: one here.
        assertEquals(1, big.getParcelableArrayListExtra("chatpics").size());
    }

    @Test
    public void aMessageIsForwardedToAClassMemberChosenOnTheForwardScreen() throws Exception {
        CheckinClassBean cls = new CheckinClassBean();
        cls.classid = "601";
        cls.classname = "小一班";
        // checkinClassList is static and outlives a test, so it is cleared before the single class
        // "601" is added as a forward target.
        MapConfig.checkinClassList.clear();
        MapConfig.checkinClassList.add(cls);
        // Stores the peer as a contact with status 1. The other tests use status 2 for a blocked
        // contact.
        keepContact("2002", "p2002", "果果爸爸", 1);
        ChattingParentActivity chat = chat("p2002");
        send(chat, "周六春游");
        waitFor(() -> list(chat).getChildCount() == 1);
        // A long press on the message bubble opens an action dialog.
        list(chat).getChildAt(0).findViewById(R.id.tv_content).performLongClick();
        // Item 0 of that dialog is the forward action, as the next step checks.
        dialogList(ShadowDialog.getLatestDialog().getWindow().getDecorView()).performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult toForward = Shadows.shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ChattingForwardAty.class.getName(), toForward.intent.getComponent().getClassName());

        // The forward screen is built from the captured intent, so its result can be read and
        // handed back to the chat below.
        ChattingForwardAty forward = Robolectric.buildActivity(ChattingForwardAty.class, toForward.intent).setup().get();
        ListView contacts = forward.findViewById(R.id.listChatHomeContact);
        waitFor(() -> contacts.getCount() == 4); // search head, the recent chat, the class, the contact
        EditText search = forward.findViewById(R.id.input_text);
        search.setText("果果");
        // Searching part of the peer's nick narrows the adapter to two entries.
        waitFor(() -> contacts.getAdapter().getCount() == 2);
        search.setText("");
        waitFor(() -> contacts.getCount() == 4);
        // Position 2 is the class row, in the order given in the comment on the wait above.
        ChatUser group = (ChatUser) contacts.getItemAtPosition(2);
        assertEquals("601", group.getClassid());
        // The row is built through the adapter rather than taken from the laid-out list. Its
        // relContact click starts the class member picker for a result.
        contacts.getAdapter().getView(2, null, contacts).findViewById(R.id.relContact).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(forward).getNextStartedActivityForResult();
        ChatClassContactAty members = Robolectric.buildActivity(ChatClassContactAty.class, pick.intent).setup().get();
        ListView memberList = members.findViewById(R.id.lv_contacts);
        waitFor(() -> memberList.getCount() == 2);
        memberList.getAdapter().getView(0, null, memberList).findViewById(R.id.relContact).performClick();
        // Handing the picker's result back to the forward screen makes it finish with the chosen
        // member.
        Shadows.shadowOf(forward).receiveResult(pick.intent, Activity.RESULT_OK, Shadows.shadowOf(members).getResultIntent());
        assertTrue(forward.isFinishing());

        // The chat receives the forward screen's result and opens a chat with the chosen member,
        // teacher "t2001".
        Shadows.shadowOf(chat).receiveResult(toForward.intent, Activity.RESULT_OK, Shadows.shadowOf(forward).getResultIntent());
        Intent toMember = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals("t2001", toMember.getStringExtra("userId"));
        // Once that chat is built, its conversation holds the forwarded text.
        Robolectric.buildActivity(ChattingParentActivity.class, toMember).setup();
        assertEquals("周六春游", ((TextMessageBody) messages("t2001").get(0).getBody()).getMessage());
    }

    @Test
    public void moreShowsTheProfileClearsReportsAndBlocks() throws Exception {
        ChattingParentActivity chat = chat("p2002");
        waitFor(() -> "果果爸爸".equals(((TextView) chat.findViewById(R.id.title_bar_center_text)).getText().toString()));
        receive("p2002", "你好");
        // The title bar's right button opens the "more" screen for a result, passing the peer's
        // member info fetched from the server.
        chat.findViewById(R.id.title_bar_right).performClick();
        Intent toMore = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        MemberInfoParseBean info = toMore.getParcelableExtra("MemberInfoParseBean");
        assertEquals("13700000002", info.data.mobile);
        ChattingMoreActivity more = Robolectric.buildActivity(ChattingMoreActivity.class, toMore).setup().get();

        more.findViewById(R.id.text_see).performClick();
        // "See" opens the profile screen, named by its class name string, with the member id as a
        // long.
        Intent profile = Shadows.shadowOf(more).getNextStartedActivity();
        assertEquals("com.ralvodor.activity.UserHomeShowAty", profile.getComponent().getClassName());
        assertEquals(2002L, profile.getLongExtra("INTENT_MEMBER_ID", 0));

        more.findViewById(R.id.text_clear).performClick();
        // Clearing asks for confirmation. The right button empties the conversation and sets
        // result code 5001 for the chat.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        assertTrue(messages("p2002").isEmpty());
        assertEquals(5001, Shadows.shadowOf(more).getResultCode());

        more.findViewById(R.id.text_add_user).performClick();
        ActionListDialog reasons = (ActionListDialog) ShadowDialog.getLatestDialog();
        // The reasons dialog's option is found by its text. The server stores the reason as "3".
        MemberPageTest.findText(reasons.getWindow().getDecorView(), app.getString(R.string.usershow_jubao_3_tip)).performClick();
        waitFor(() -> server.table("member_reports").size() == 1);
        assertEquals("3", server.table("member_reports").get(0).getAsJsonObject().get("reason").getAsString());

        // A fresh message before blocking, so the test can see that blocking empties the
        // conversation.
        receive("p2002", "再说一句");
        more.findViewById(R.id.text_black).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        waitFor(more::isFinishing);
        // Blocking writes relation type "2" on the server and sets the local contact status to 2.
        assertEquals("2", server.find("member_relations", "targetid", "2002").get("type").getAsString());
        assertEquals(2, ChatLoginHelper.getChatUserDao(app).findByUserId("2002").getIsConttacts());
        assertTrue(messages("p2002").isEmpty());
        receive("p2002", "拉黑后");
        // After blocking, new messages from the peer are dropped and never stored.
        assertTrue(messages("p2002").isEmpty());
    }

    @Test
    public void leaveIsAskedOnlyOfTeachersByParentsWithABaby() throws Exception {
        // An empty babyCheckinClassList means the signed-in parent has no linked baby.
        MapConfig.babyCheckinClassList.clear();
        ChattingParentActivity parent = chat("p2002");
        waitFor(() -> "果果爸爸".equals(((TextView) parent.findViewById(R.id.title_bar_center_text)).getText().toString()));
        // The first button of the menu row is the leave request.
        Button leave = (Button) ((ViewGroup) parent.findViewById(R.id.ly_menu)).getChildAt(0);
        assertEquals(app.getString(R.string.ask_for_leave), leave.getText().toString());
        leave.performClick();
        // The peer "p2002" is not a teacher, and the not-a-teacher toast shows even though there
        // is also no baby, so the teacher check comes first.
        assertEquals("对方不是老师，无法发起请假", ShadowToast.getTextOfLatestToast());

        ChattingParentActivity teacher = chat("t2001");
        waitFor(() -> "王老师".equals(((TextView) teacher.findViewById(R.id.title_bar_center_text)).getText().toString()));
        Button ask = (Button) ((ViewGroup) teacher.findViewById(R.id.ly_menu)).getChildAt(0);
        ask.performClick();
        assertEquals("你还没关联宝宝，无法发起请假", ShadowToast.getTextOfLatestToast());

        // Any entry in the list counts as a linked baby. An empty bean is enough.
        MapConfig.babyCheckinClassList.add(new CheckinClassBean());
        ask.performClick();
        Intent page = Shadows.shadowOf(teacher).getNextStartedActivity();
        // The leave page URL carries type=1 and the teacher's IM id.
        assertEquals("http://127.0.0.1:8080/files/leave.html?type=1&imid=t2001", page.getStringExtra("weburl"));
    }

    @Test
    public void aPublicAccountQuestionIsAnsweredOnceByItsButton() throws Exception {
        EMMessage question = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        question.setFrom("mp18");
        question.addBody(new TextMessageBody("报名"));
        // The "qr" attribute holds the question text, an event type and id, and a list of [key,
        // label] button pairs.
        question.setAttribute("qr", "{\"data\":{\"content\":\"周六亲子活动报名？\",\"etype\":\"1\",\"eid\":\"9001\","
                + "\"events\":[[\"yes\",\"报名\"],[\"no\",\"不去\"]]}}");
        // The message is delivered before the chat opens, so the row is built from the stored
        // message.
        EMChatManager.getInstance().deliverMessage(question);
        ChattingParentActivity chat = chat("mp18");
        waitFor(() -> list(chat).getChildCount() == 1);
        View row = list(chat).getChildAt(0);
        assertEquals("周六亲子活动报名？", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // The row's answer button is found by the view id 2001.
        row.findViewById(2001).performClick();
        waitFor(() -> list(chat).getChildAt(0).findViewById(R.id.tv_msg).getVisibility() == View.VISIBLE);
        assertEquals("已报名，谢谢参与", ((TextView) list(chat).getChildAt(0).findViewById(R.id.tv_msg)).getText().toString());
        // After answering, the reply text shows in tv_msg and the button row is hidden, so the
        // question cannot be answered twice.
        assertEquals(View.GONE, list(chat).getChildAt(0).findViewById(R.id.ly_button).getVisibility());
        // The answered message's id is recorded in MessageDbCache's list of answered
        // public-account buttons.
        assertEquals(question.getMsgId(), MessageDbCache.getInstance().getMpQrButtons().get(0).getMsgId());
    }
}
