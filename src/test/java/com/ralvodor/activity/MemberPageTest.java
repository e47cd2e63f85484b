/*
 * Drives a member's profile page and the screens it opens under Robolectric, asserting both what
 * each screen shows and the rows the local ApiServer holds afterwards. Each test starts from
 * signedIn, which starts the server, wipes shared preferences, stores a signed-in session as 1001
 * and logs into chat, and ends with signOut. openPage builds the page from the extras a class
 * timeline would pass and blocks until the phone field fills, so later assertions see loaded
 * member data. Clicks are checked through the next started Intent, which tests then build into the
 * target activity to go one screen deeper. relation reads the server's member_relations table to
 * confirm what each action stored.
 */
package com.ralvodor.activity;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.v3.activity.ClassLifeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** A member's page (UserHomeShowAty) and its "more" screen, signed in as 1001, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MemberPageTest {
    /**
     * Set in signedIn and used for string resources, shared preferences and the chat user store.
     */
    private Application app;
    /**
     * Started fresh before each test; tests read its tables (member_relations, member_reports) to
     * see what the app sent.
     */
    private ApiServer server;

    @Before
    public void signedIn() throws Exception {
        server = ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        // Clears preferences left by an earlier test before the session keys are written. The role
        // key is not written here, so tests that need a teacher set it themselves and the rest get
        // the parent default.
        SharedPrefs.removeSharedPrefs(app);
        // The session keys: signed in as openid 1001 with its token; relation() also matches rows
        // on this openid.
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", "1001");
        SharedPrefs.putString("accesstoken", "t1001");
        // Initialises the chat manager with the application, then logs into chat as p1001, the
        // same p-prefixed id form that openPage passes as intent_imid.
        EMChatManager.getInstance().init(app);
        ChatLoginHelper.login(app, "p1001", "im1001");
        // Clears toasts so getTextOfLatestToast only sees those raised during this test.
        ShadowToast.reset();
    }

    /** Static state outlives the test: the next one starts signed out. */
    @After
    public void signOut() {
        LoginHelper.logout(app);
    }

    /** The page as a class timeline opens it for one of the class's members. */
    private UserHomeShowAty openPage(String targetid, String name) throws Exception {
        // targetid picks the member and showName is the name the caller already knows. intent_imid
        // is built as "p" + targetid, so 1002 gives p1002, which the chat intent later carries as
        // userId. The check-in and class extras name where the page was opened from.
        Intent intent = new Intent(app, UserHomeShowAty.class).putExtra("targetid", targetid)
                .putExtra("showName", name).putExtra("intent_imid", "p" + targetid).putExtra("intent_mtype", "1")
                .putExtra("checkinid", "3001").putExtra("classid", "301").putExtra("classname", "小一班");
        // setup() takes the activity through create, start and resume, which starts its loading;
        // the page comes back before that loading has finished.
        UserHomeShowAty page = Robolectric.buildActivity(UserHomeShowAty.class, intent).setup().get();
        TextView phone = page.findViewById(R.id.text_userhome_phone);
        // The phone text stays empty until the member info arrives. A hidden number shows the
        // secret placeholder instead, which is also non-empty, so the wait works for 1003 too.
        waitFor(() -> phone.getText().length() > 0);
        return page;
    }

    private static Intent next(android.app.Activity activity) {
        // getNextStartedActivity consumes the intent, so each click's Intent is read once and the
        // next call sees the following one.
        Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** Taps the view showing text among root's descendants. */
    static void clickText(View root, String text) {
        View view = findText(root, text);
        assertNotNull("no " + text, view);
        view.performClick();
    }

    /** The view showing the text, or null. */
    public static View findText(View view, String text) {
        // Depth-first search where the first match in child order wins. contentEquals compares the
        // CharSequence itself, so styled text matches on its characters alone.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Linear scan for the row whose openid is the signed-in 1001 and whose targetid matches;
     * returns null when no relation row exists yet.
     */
    private JsonObject relation(String targetid) {
        for (JsonElement e : server.table("member_relations")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("openid").getAsString().equals("1001") && row.get("targetid").getAsString().equals(targetid)) {
                return row;
            }
        }
        return null;
    }

    /**
     * Takes a string resource id, resolves it, and waits until the latest toast shows exactly that
     * text. The reset afterwards keeps a later wait from matching this same toast.
     */
    private void waitForToast(int text) throws Exception {
        String want = app.getString(text);
        waitFor(() -> want.equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
    }

    @Test
    public void memberPageShowsTheMemberAndOpensEachAction() throws Exception {
        // A teacher's view: the parent role hides the message, contact and "more" buttons.
        SharedPrefs.putInt("role", LoginHelper.ROLE_TEACHER);
        UserHomeShowAty page = openPage("1002", "乐乐爸");
        // The header shows the server's name for the member, not the showName extra that was
        // passed in.
        assertEquals("乐乐爸爸", ((TextView) page.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("13900139002", ((TextView) page.findViewById(R.id.text_userhome_phone)).getText().toString());
        assertEquals(app.getString(R.string.homeshow_verify_1), ((TextView) page.findViewById(R.id.text_userhome_verify)).getText().toString());
        // The history label carries the post count, 2 here, which matches the two rows
        // UserHomeHistoryAty loads further down.
        assertEquals("历史帖子（2）", ((TextView) page.findViewById(R.id.text_userhome_history)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.ly_bottom_btn).getVisibility());

        // The message button opens the chatting screen, with the imid extra as userId and showName
        // passed through unchanged.
        page.findViewById(R.id.ly_send_msg).performClick();
        Intent chat = next(page);
        assertEquals("com.ralvodor.module.chatting.ChattingParentActivity", chat.getComponent().getClassName());
        assertEquals("p1002", chat.getStringExtra("userId"));
        assertEquals("乐乐爸", chat.getStringExtra("showName"));

        // Adding the member is checked in three places: the toast, the server relation row's type
        // (1) and the contact flag in the local chat user store.
        page.findViewById(R.id.ly_add_person).performClick();
        waitForToast(R.string.homeshow_addtype1);
        assertEquals("1", relation("1002").get("type").getAsString());
        assertEquals(1, ChatLoginHelper.getChatUserDao(app).findByUserId("1002").getIsConttacts());

        // The phone row opens a dialog; choosing call fires ACTION_DIAL with a tel: URI, which
        // only prefills the dialer.
        page.findViewById(R.id.lin_homephone).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.userhome_call));
        Intent dial = next(page);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900139002", dial.getDataString());

        // The avatar opens BigImageActivity with a list of picture URLs served by the local
        // server.
        page.findViewById(R.id.iv_head_icon).performClick();
        Intent photo = next(page);
        assertEquals(BigImageActivity.class.getName(), photo.getComponent().getClassName());
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/files/splash.png", ((ArrayList<?>) photo.getSerializableExtra("pics")).get(0));

        ListView classes = page.findViewById(R.id.timeListview);
        // The member's timeline lists one class. Its row opens ClassLifeActivity with a
        // CheckinClassBean for class 601, a different class from the 301 in the opening extras.
        assertEquals(1, classes.getAdapter().getCount());
        classes.getAdapter().getView(0, null, classes).performClick();
        Intent classLife = next(page);
        assertEquals(ClassLifeActivity.class.getName(), classLife.getComponent().getClassName());
        assertEquals("601", ((CheckinClassBean) classLife.getParcelableExtra("CheckinClassBean")).classid);
        // Building the class screen from that intent checks that the parcel carries enough to show
        // the class name.
        ClassLifeActivity classScreen = Robolectric.buildActivity(ClassLifeActivity.class, classLife).setup().get();
        assertEquals("小一班", ((TextView) classScreen.findViewById(R.id.textClassName)).getText().toString());

        page.findViewById(R.id.lin_homeshow).performClick();
        Intent history = next(page);
        UserHomeHistoryAty posts = Robolectric.buildActivity(UserHomeHistoryAty.class, history).setup().get();
        ListView list = posts.findViewById(R.id.list);
        // History loads asynchronously after creation, hence the wait for both rows.
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("挑食怎么办", rowTitle(list, 0));

        // right_btn, shown only for teachers, opens the more screen and hands it the parsed member
        // info as the infoBean parcel.
        page.findViewById(R.id.right_btn).performClick();
        Intent more = next(page);
        assertEquals(UserShowMoreActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("1", ((MemberInfoParseBean) more.getParcelableExtra("infoBean")).data.type);
    }

    @Test
    public void remarkHiddenPhoneAndNoPostsFollowTheMembersData() throws Exception {
        UserHomeShowAty page = openPage("1003", "乐乐奶奶");
        // The parent role (the default) sees no buttons to message, add or open "more".
        assertEquals(View.INVISIBLE, page.findViewById(R.id.ly_bottom_btn).getVisibility());
        // right_btn is GONE while the bottom bar is only INVISIBLE, so the bar still takes up its
        // layout space.
        assertEquals(View.GONE, page.findViewById(R.id.right_btn).getVisibility());
        // A stored remark wins over both the showName extra and the server name; the next test
        // confirms that this text is the relation's note.
        assertEquals("果果家", ((TextView) page.findViewById(R.id.tv_username)).getText().toString());
        // When the member hides their number, the field shows the secret placeholder and the phone
        // row is disabled, so no call dialog can open.
        assertEquals(app.getString(R.string.userhome_secret), ((TextView) page.findViewById(R.id.text_userhome_phone)).getText().toString());
        assertFalse(page.findViewById(R.id.lin_homephone).isEnabled());
        // With no posts, the history row raises a toast instead of starting anything. The check
        // uses peek so that nothing is consumed.
        page.findViewById(R.id.lin_homeshow).performClick();
        assertEquals(app.getString(R.string.userhome_history_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(Shadows.shadowOf(page).peekNextStartedActivity() == null);
    }

    @Test
    public void moreScreenEditsRemarkDeletesAddsReportsAndBlocks() throws Exception {
        SharedPrefs.putInt("role", LoginHelper.ROLE_TEACHER);
        UserHomeShowAty page = openPage("1003", "乐乐奶奶");
        page.findViewById(R.id.right_btn).performClick();
        // The more screen is built from the real intent that right_btn started, so it receives the
        // same infoBean.
        UserShowMoreActivity more = Robolectric.buildActivity(UserShowMoreActivity.class, next(page)).setup().get();
        TextView note = more.findViewById(R.id.usershow_more_editremark_hint);
        TextView delText = more.findViewById(R.id.tv_del_person);
        // The hint shows the existing note, and the entry reads as delete because 1003 is already
        // a contact.
        assertEquals("果果家", note.getText().toString());
        assertEquals(app.getString(R.string.usershow_delcontact), delText.getText().toString());

        more.findViewById(R.id.usershow_more_editremark).performClick();
        Intent remarkIntent = next(more);
        // The remark editor opens prefilled with the current note.
        UserShowRemarkAty remark = Robolectric.buildActivity(UserShowRemarkAty.class, remarkIntent).setup().get();
        EditText field = remark.findViewById(R.id.edit_content);
        assertEquals("果果家", field.getText().toString());
        field.setText("果果外婆");
        remark.findViewById(R.id.btn_right_most).performClick();
        // The editor finishes only once saving is done, so waiting on isFinishing waits for the
        // save.
        waitFor(remark::isFinishing);
        // Activities built separately do not pass results to each other, so the editor's result
        // code and intent are fed to the more screen by hand. This drives the more screen's result
        // handling.
        Shadows.shadowOf(more).receiveResult(remarkIntent, Shadows.shadowOf(remark).getResultCode(),
                Shadows.shadowOf(remark).getResultIntent());
        // The new remark has to reach the visible hint, the server's relation row and the local
        // chat user store.
        assertEquals("果果外婆", note.getText().toString());
        assertEquals("果果外婆", relation("1003").get("note").getAsString());
        assertEquals("果果外婆", ChatLoginHelper.getChatUserDao(app).findByUserId("1003").getRemarkname());

        // After the remark the entry still deletes the contact (it asks first).
        more.findViewById(R.id.usershow_more_delcontact).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        waitForToast(R.string.usershow_remove_success);
        // Deleting sets the relation type to 0 and turns the same entry into an add button.
        assertEquals("0", relation("1003").get("type").getAsString());
        assertEquals(app.getString(R.string.btn_add), delText.getText().toString());
        // A second click on the entry adds the member back without a dialog, which restores type 1
        // and the delete label.
        more.findViewById(R.id.usershow_more_delcontact).performClick();
        waitForToast(R.string.homeshow_addtype1);
        assertEquals("1", relation("1003").get("type").getAsString());
        assertEquals(app.getString(R.string.usershow_delcontact), delText.getText().toString());

        more.findViewById(R.id.usershow_more_jubao).performClick();
        // The report option is picked by its text, and the first member_reports row records the
        // target and reason 3.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.usershow_jubao_3_tip));
        waitForToast(R.string.usershow_jubao_success);
        JsonObject report = server.table("member_reports").get(0).getAsJsonObject();
        assertEquals("1003", report.get("targetid").getAsString());
        assertEquals("3", report.get("reason").getAsString());

        // Blocking asks for confirmation, shows a toast, sets the type to 2 and finishes the more
        // screen. It returns result code 1002 with the infoBean updated to type 2.
        more.findViewById(R.id.usershow_more_black).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        waitFor(more::isFinishing);
        assertEquals(app.getString(R.string.homeshow_addtype2), ShadowToast.getTextOfLatestToast());
        assertEquals("2", relation("1003").get("type").getAsString());
        assertEquals(1002, Shadows.shadowOf(more).getResultCode());
        assertEquals("2", ((MemberInfoParseBean) Shadows.shadowOf(more).getResultIntent().getParcelableExtra("infoBean")).data.type);
        // A text message to the blocked chat id p1003 has to be refused by the chat SDK with
        // EaseMobException; reaching fail means it went through.
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody("hi"));
        message.setReceipt("p1003");
        try {
            EMChatManager.getInstance().sendMessage(message);
            fail("a blocked member still gets messages");
        } catch (EaseMobException expected) {
            // blocked both ways
        }
    }

    @Test
    public void remarkIsCappedAtTenCharactersAndSystemAccountCannotBeBlocked() throws Exception {
        // The editor is built directly, with only a targetid extra.
        UserShowRemarkAty remark = Robolectric.buildActivity(UserShowRemarkAty.class,
                new Intent().putExtra("targetid", "1003")).setup().get();
        EditText field = remark.findViewById(R.id.edit_content);
        field.setText("一二三四五六七八九十十一");
        // Twelve characters are typed and only the first ten are kept, so the field caps input at
        // ten characters.
        assertEquals("一二三四五六七八九十", field.getText().toString());

        // Member info is built in code with imid set to the chat_kefu_imid resource and type 1, so
        // any change to the relation would show.
        MemberInfoParseBean service = new MemberInfoParseBean();
        service.data = new MemberInfoParseBean.Data();
        service.data.imid = app.getString(R.string.chat_kefu_imid);
        service.data.type = "1";
        UserShowMoreActivity more = Robolectric.buildActivity(UserShowMoreActivity.class,
                new Intent().putExtra("targetid", "1003").putExtra("infoBean", service)).setup().get();
        more.findViewById(R.id.usershow_more_black).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        // After confirmation, blocking this account is refused with a toast; the screen stays open
        // and the server relation keeps type 1.
        assertEquals(app.getString(R.string.bl_cannot_add_black), ShadowToast.getTextOfLatestToast());
        assertFalse(more.isFinishing());
        assertEquals("1", relation("1003").get("type").getAsString());
    }

    /** The first line of a SimpleListActivity's row. */
    static String rowTitle(ListView list, int position) {
        // Asks the adapter for a fresh row instead of reading one on screen, so this works without
        // a layout pass.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.text1)).getText().toString();
    }
}
