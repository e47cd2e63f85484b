/*
 * Exercises the family screens against the API server, signed in as member 1001 with one class
 * that holds baby 11. Tests reach the family screen from the Me tab through meRow, which the
 * attendance-card tests share. Most tests wait for the member list to load, act on its rows, then
 * check both the rows shown and the server's family and family_invites tables. A RecyclerView has
 * row views only after it is measured and laid out, so every row lookup goes through rows, which
 * does that first. The last test delivers chat messages to the chat manager and answers family
 * requests from the messages tab.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.igexin.MessageDbCache;
import com.ralvodor.module.addfamily.AddFamilyMemberActivity;
import com.ralvodor.module.family.FamilyManagementActivity;
import com.ralvodor.v3.present.ClassLifePresenter;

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
import java.util.Arrays;
import java.util.List;

import base.app.util.SharedPrefs;
import pull.pullableview.RefreshLayout;
import server.ApiServer;

import static com.ralvodor.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A baby's family: its members, inviting a relative, families to join, answering requests. */
@RunWith(RobolectricTestRunner.class)
public class FamilyTest {
    private Application app;
    private ApiServer server;

    @Before
    public void signedInWithAClass() throws Exception {
        server = ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        SharedPrefs.removeSharedPrefs(app);
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", "1001");
        SharedPrefs.putString("accesstoken", "t1001");
        // The class list and the current class are static and shared between tests, so they are
        // reset and the list refilled before each test.
        ClassLifePresenter.currentClass = null;
        MapConfig.checkinClassList.clear();
        MapConfig.checkinClassList.add(classWithBaby("601", "11", "乐乐"));
    }

    /**
     * Builds a class entry with the fixed kindergarten id "k1"; only the ids and the baby's name
     * vary.
     */
    static CheckinClassBean classWithBaby(String classid, String babyId, String babyName) {
        CheckinClassBean bean = new CheckinClassBean();
        bean.classid = classid;
        bean.kindergartenid = "k1";
        bean.babyId = babyId;
        bean.babyName = babyName;
        return bean;
    }

    /** The screen the Me tab's row opens. */
    static Intent meRow(int rowId) throws Exception {
        // the rows drop a tap too soon after the last one, a time the clock of a former test set
        java.lang.reflect.Field last = com.ralvodor.util.FastClickUtil.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Zero puts the last tap far enough back that the tap below is taken however little the
        // test clock has moved.
        last.setLong(null, 0);
        ClassGuideFragmentAty main = Robolectric.buildActivity(ClassGuideFragmentAty.class,
                new Intent().putExtra("Class", "UserHome")).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(rowId).getVisibility());
        main.findViewById(rowId).performClick();
        // Waits until the tap has started a screen, then takes that intent off the queue for the
        // caller to build.
        waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivity() != null);
        return Shadows.shadowOf(main).getNextStartedActivity();
    }

    private static List<View> rows(RecyclerView list) {
        // Lays the list out at 1080 by 4000 px so that it creates row views; without a layout it
        // has no children, and a short height would create only the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a tv_name are not member rows and are skipped.
            if (list.getChildAt(i).findViewById(R.id.tv_name) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    private static View row(RecyclerView list, String name) {
        // Each call lays the list out again and so sees the adapter's latest data. It returns null
        // when no row has that name.
        for (View row : rows(list)) {
            if (name.equals(((TextView) row.findViewById(R.id.tv_name)).getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
    }

    private FamilyManagementActivity openFamily() throws Exception {
        FamilyManagementActivity family = Robolectric.buildActivity(FamilyManagementActivity.class,
                meRow(R.id.userhome_family)).setup().get();
        RecyclerView list = ((RefreshLayout) family.findViewById(R.id.listview)).getRecyclerView();
        // The family screen is ready once its three member rows are laid out.
        waitFor(() -> rows(list).size() == 3);
        return family;
    }

    private static RecyclerView list(FamilyManagementActivity family) {
        return ((RefreshLayout) family.findViewById(R.id.listview)).getRecyclerView();
    }

    private int familyRows(String baby) {
        int n = 0;
        for (com.google.gson.JsonElement e : server.table("family")) {
            // Both ids are compared as strings, so a number or a string stored in the table
            // matches alike.
            n += e.getAsJsonObject().get("babyId").getAsString().equals(baby) ? 1 : 0;
        }
        return n;
    }

    private JsonObject familyRow(String baby, String memberid) {
        for (com.google.gson.JsonElement e : server.table("family")) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("babyId").getAsString().equals(baby) && row.get("memberid").getAsString().equals(memberid)) {
                // Null when that member has no row in that baby's family.
                return row;
            }
        }
        return null;
    }

    @Test
    public void membersShowTheirTitleAndWaitingAndOpenTheirPageAndCanBeRemoved() throws Exception {
        FamilyManagementActivity family = openFamily();
        RecyclerView list = list(family);
        // The father's row shows his title, the grandmother's row its waiting mark, and the
        // signed-in mother's row no waiting mark.
        assertEquals("爸爸", text(row(list, "乐乐爸爸"), R.id.tv_identity));
        assertEquals(View.VISIBLE, row(list, "乐乐奶奶").findViewById(R.id.tv_wait_comfirm).getVisibility());
        assertEquals(View.GONE, row(list, "乐乐妈妈").findViewById(R.id.tv_wait_comfirm).getVisibility());

        // Tapping another member's row opens that member's home page, with their id passed as
        // targetid.
        row(list, "乐乐爸爸").performClick();
        Intent page = Shadows.shadowOf(family).getNextStartedActivity();
        assertEquals(IntentHelper.USER_HOME_SCREEN, page.getComponent().getClassName());
        assertEquals("1002", page.getStringExtra("targetid"));

        // A long press followed by confirming removes the member from the list and from the
        // server.
        row(list, "乐乐爸爸").performLongClick();
        confirmDialog();
        waitFor(() -> rows(list).size() == 2);
        assertNull(row(list, "乐乐爸爸"));
        assertNull(familyRow("11", "1002"));
    }

    @Test
    public void yourOwnRowChoosesYourTitleWhichTheListThenShows() throws Exception {
        FamilyManagementActivity family = openFamily();
        // Tapping one's own row instead asks MyIdentityAct for a new title, started for a result.
        row(list(family), "乐乐妈妈").performClick();
        Intent choose = Shadows.shadowOf(family).getNextStartedActivityForResult().intent;
        MyIdentityAct titles = Robolectric.buildActivity(MyIdentityAct.class, choose).setup().get();
        // father is taken and grandmother is waiting; mother is one's own
        assertEquals(View.GONE, titles.findViewById(R.id.family_babyinfo_bt_father).getVisibility());
        assertEquals(View.GONE, titles.findViewById(R.id.family_babyinfo_bt_gmother).getVisibility());
        assertEquals(View.VISIBLE, titles.findViewById(R.id.family_babyinfo_bt_mother).getVisibility());
        // Picking maternal grandmother and going back ends the title screen with its result, which
        // is then handed to the family screen.
        titles.findViewById(R.id.family_babyinfo_bt_wgmother).performClick();
        titles.findViewById(R.id.text_back).performClick();
        Shadows.shadowOf(family).receiveResult(choose, Shadows.shadowOf(titles).getResultCode(), Shadows.shadowOf(titles).getResultIntent());
        waitFor(() -> "外婆".equals(text(row(list(family), "乐乐妈妈"), R.id.tv_identity)));
        // The button pressed is stored on the server as title 6.
        assertEquals(6, familyRow("11", "1001").get("title").getAsInt());
    }

    @Test
    public void longPressOnYourOwnPlaceLeavesTheFamily() throws Exception {
        FamilyManagementActivity family = openFamily();
        // A long press on one's own row leaves the family: the screen finishes and the other two
        // members stay.
        row(list(family), "乐乐妈妈").performLongClick();
        confirmDialog();
        waitFor(family::isFinishing);
        assertNull(familyRow("11", "1001"));
        assertEquals(2, familyRows("11"));
    }

    @Test
    public void addButtonInvitesARelativeByPhoneWithAFreeTitle() throws Exception {
        FamilyManagementActivity family = openFamily();
        family.findViewById(R.id.btn_add).performClick();
        Intent open = Shadows.shadowOf(family).getNextStartedActivity();
        AddFamilyMemberActivity add = Robolectric.buildActivity(AddFamilyMemberActivity.class, open).setup().get();
        ListAdapter titles = ((GridView) add.findViewById(R.id.gridView)).getAdapter();
        // father, mother and paternal grandmother are taken (the last one waiting)
        assertEquals(4, titles.getCount());

        ((EditText) add.findViewById(R.id.edit_content)).setText("13900001111");
        // The third cell is the maternal grandmother, made straight from the adapter because the
        // grid is not laid out.
        View maternalGrandmother = titles.getView(2, null, (GridView) add.findViewById(R.id.gridView));
        assertEquals("外婆", ((TextView) maternalGrandmother.findViewById(R.id.btn_identity)).getText().toString());
        maternalGrandmother.findViewById(R.id.btn_identity).performClick();
        add.findViewById(R.id.btn_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The invite is saved under member id "m" followed by the phone number, with the chosen
        // title 6 and flag 0, and the list shows that row as waiting.
        waitFor(add::isFinishing);
        JsonObject invited = familyRow("11", "m13900001111");
        assertEquals(6, invited.get("title").getAsInt());
        assertEquals(0, invited.get("flag").getAsInt());
        // the family screen hears of it and shows the new member, waiting
        waitFor(() -> row(list(family), "13900001111") != null);
        assertEquals(View.VISIBLE, row(list(family), "13900001111").findViewById(R.id.tv_wait_comfirm).getVisibility());
    }

    @Test
    public void inviteNeedsAPhoneInTheRightFormatAndATitle() {
        // Built straight from an intent that carries an identityList of 1 and 2 and baby id 11,
        // without opening the family screen.
        Intent open = new Intent(app, AddFamilyMemberActivity.class).putExtra("identityList", new ArrayList<>(Arrays.asList(1, 2)))
                .putExtra("INTENT_BABY_ID", 11);
        AddFamilyMemberActivity add = Robolectric.buildActivity(AddFamilyMemberActivity.class, open).setup().get();
        EditText phone = add.findViewById(R.id.edit_content);
        View send = add.findViewById(R.id.btn_add);

        // An empty phone, then seven digits, then eleven digits with no title each give their own
        // toast, and the screen never finishes.
        send.performClick();
        assertEquals(add.getString(R.string.forgetpwd_err1), ShadowToast.getTextOfLatestToast());
        phone.setText("1390000");
        send.performClick();
        assertEquals(add.getString(R.string.forgetpwd_err2), ShadowToast.getTextOfLatestToast());
        phone.setText("13900001111");
        send.performClick();
        assertEquals(add.getString(R.string.select_family_identity_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    private static void add(FamilyAddListActivity join, int position) {
        ListView list = join.findViewById(R.id.list_family_add);
        // The adapter's view for that position is made directly and its add button tapped, then
        // the dialog is confirmed.
        join.adapter.getView(position, null, list).findViewById(R.id.list_item_bt_add_family).performClick();
        confirmDialog();
    }

    @Test
    public void familiesOfTheClassAreOfferedFromTheFamilyScreenAndInvited() throws Exception {
        FamilyManagementActivity family = openFamily();
        TextView other = family.findViewById(R.id.btn_right_most);
        assertEquals(family.getString(R.string.family_add_other), other.getText().toString());
        other.performClick();
        Intent open = Shadows.shadowOf(family).getNextStartedActivity();
        assertEquals(FamilyAddListActivity.class.getName(), open.getComponent().getClassName());
        FamilyAddListActivity join = Robolectric.buildActivity(FamilyAddListActivity.class, open).setup().get();
        // The adapter is set only after the class's families have loaded.
        waitFor(() -> join.adapter != null);
        // 小雨 has a family of two; 朵朵 and 天天 have one parent each
        assertEquals(1, join.adapter.familyCount);
        assertEquals(3, join.adapter.getCount());
        assertEquals("朵朵", join.adapter.getOtherBabyItem(1).name);
        // The invite goes to the baby at position 1. Its parent, member 3001, is saved with flag 0
        // and then shows up in the open family list.
        add(join, 1);
        waitFor(join::isFinishing);
        assertEquals(join.getString(R.string.family_addlist_invite_hint), ShadowToast.getTextOfLatestToast());
        assertEquals(0, familyRow("11", "3001").get("flag").getAsInt());
        waitFor(() -> row(list(family), "朵朵妈妈") != null);
    }

    /** A message of the family account, as the chat server hands it over; request: its msgBean. */
    private static void familyMessage(String text, String request) {
        // Builds a received text message from the "family" account that carries the request JSON
        // as msgBean, and delivers it as the chat server would.
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.setFrom("family");
        m.addBody(new TextMessageBody(text));
        m.setAttribute("msgBean", request);
        EMChatManager.getInstance().deliverMessage(m);
    }

    /** Taps the family message with the text; returns the answer screen it opens, once the baby shows. */
    private static FamilySelectorActivity answer(FamilyMessageListActivity messages, String text) throws Exception {
        ListView list = messages.findViewById(R.id.lv_contacts);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by how their text ends, and every match is clicked, with a null
            // view because the list is not laid out.
            if (list.getAdapter().getItem(i).toString().endsWith(text)) {
                list.performItemClick(null, i, i);
            }
        }
        FamilySelectorActivity selector = Robolectric.buildActivity(FamilySelectorActivity.class,
                Shadows.shadowOf(messages).getNextStartedActivity()).setup().get();
        // The answer screen fills babyName from a load, so the screen is returned only once that
        // name is set.
        waitFor(() -> !selector.babyName.isEmpty());
        return selector;
    }

    @Test
    public void familyRequestsFromTheMessagesTabAreAcceptedOrRefused() throws Exception {
        // The chat login, chat manager and message cache are set up before the messages are
        // delivered.
        ChatLoginHelper.login(app, "p1001", "im1001");
        EMChatManager.getInstance().init(app);
        MessageDbCache.getInstance().init(app);
        // A join request (subType 1, with an applyId) for baby 11 and an invitation (subType 0,
        // with an inviteId) for baby 14.
        familyMessage("乐乐外婆申请加入乐乐的家庭", "{\"msgId\":8,\"subType\":1,\"applyId\":1,\"babyId\":11,\"memberName\":\"乐乐外婆\"}");
        familyMessage("天天爸爸邀请你加入天天的家庭", "{\"msgId\":7,\"subType\":0,\"inviteId\":1,\"babyId\":14}");
        ClassGuideFragmentAty main = Robolectric.buildActivity(ClassGuideFragmentAty.class,
                new Intent().putExtra("Class", "ChatHome")).setup().get();
        ListView chats = main.findViewById(R.id.listChathome);
        waitFor(() -> chats.getAdapter() != null && chats.getAdapter().getCount() > 2);
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            Object chat = chats.getAdapter().getItem(i);
            // Opens the conversation whose getHuanxinId is "family", the sender of both messages.
            if (chat instanceof ChatUser && "family".equals(((ChatUser) chat).getHuanxinId())) {
                chats.performItemClick(null, i, i);
            }
        }
        Intent open = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(FamilyMessageListActivity.class.getName(), open.getComponent().getClassName());
        FamilyMessageListActivity messages = Robolectric.buildActivity(FamilyMessageListActivity.class, open).setup().get();

        // a request to join 乐乐's family: the titles its members hold are not offered
        FamilySelectorActivity accept = answer(messages, "乐乐外婆申请加入乐乐的家庭");
        // Father is already held in baby 11's family, so his button is hidden.
        assertEquals(View.GONE, accept.findViewById(R.id.family_selector_bt_father).getVisibility());
        accept.findViewById(R.id.family_selector_bt_wgmother).performClick();
        accept.findViewById(R.id.right_btn).performClick();
        waitFor(accept::isFinishing);
        // Accepting adds member 5001 with the chosen title 6 and flag 1, not the 0 of a waiting
        // invite.
        assertEquals(6, familyRow("11", "5001").get("title").getAsInt());
        assertEquals(1, familyRow("11", "5001").get("flag").getAsInt());

        // an invitation to 天天's family, refused with no title chosen: the waiting place is gone
        FamilySelectorActivity refuse = answer(messages, "天天爸爸邀请你加入天天的家庭");
        assertEquals("天天", ((TextView) refuse.findViewById(R.id.family_selector_tv_name)).getText().toString());
        // Refusing needs no title: the invite's status becomes 1 and user 1001 gets no place in
        // baby 14's family.
        refuse.findViewById(R.id.family_selector_bt_refuse).performClick();
        waitFor(refuse::isFinishing);
        assertNull(familyRow("14", "1001"));
        assertEquals(1, server.find("family_invites", "inviteId", "1").get("status").getAsInt());
    }
}
