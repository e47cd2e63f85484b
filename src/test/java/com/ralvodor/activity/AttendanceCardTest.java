/*
 * Drives the attendance-card screens of the Me tab against the API server that each test starts,
 * with a signed-in user whose class list holds two babies. Each test opens the bind screen from
 * the Me row, hands it a baby either through the baby list or by delivering an activity result
 * directly, then checks toasts, the texts shown and the server's family_cards table. A screen one
 * activity starts is built by the test from the recorded intent, because Robolectric does not
 * launch it.
 */
package com.ralvodor.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.AttenceCardInfoBean;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.helper.MapConfig;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.activity.FamilyTest.meRow;
import static com.ralvodor.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Attendance cards from the Me tab: binding one to a baby, seeing and unbinding a bound one. */
@RunWith(RobolectricTestRunner.class)
public class AttendanceCardTest {
    private Application app;
    private ApiServer server;
    private ActivityController<ClassGuideFragmentAty> home;

    @Before
    public void signedInWithTwoBabies() throws Exception {
        // Each test starts from an empty preference store that holds only the sign-in flag, open
        // id and access token, so the screens see user 1001 as logged in.
        server = ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        SharedPrefs.removeSharedPrefs(app);
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", "1001");
        SharedPrefs.putString("accesstoken", "t1001");
        // the babies are those of the class list that the class tab loads at the start; its class has cards
        MapConfig.babyCheckinClassList = new ArrayList<>();
        home = Robolectric.buildActivity(ClassGuideFragmentAty.class, new Intent().putExtra("Class", "ClassHome")).setup();
        // The list was just replaced by an empty one, so the count of two can only come from this
        // run's load and not from babies an earlier test left.
        waitFor(() -> MapConfig.babyCheckinClassList.size() == 2 && home.get().findViewById(R.id.ly_card).getVisibility() == View.VISIBLE);
    }

    @After
    public void closeHome() {
        // Destroys the home screen from setup so it does not outlive the test.
        home.destroy();
    }

    /** The baby list the bind screen opens, loaded. */
    private static BabySelectActivity pickBaby(AttenceCardBindAct bind) throws Exception {
        bind.findViewById(R.id.rl_baby_name).performClick();
        // Peeking leaves the started intent in the queue, so a test can still take it with
        // getNextStartedActivityForResult when it delivers the result.
        Intent pick = Shadows.shadowOf(bind).peekNextStartedActivityForResult().intent;
        BabySelectActivity select = Robolectric.buildActivity(BabySelectActivity.class, pick).setup().get();
        ListView list = select.findViewById(R.id.list);
        // The list fills from the server, so the screen is ready only once both babies are in the
        // adapter.
        waitFor(() -> list.getAdapter().getCount() == 2);
        return select;
    }

    private static void tap(BabySelectActivity select, int position) {
        ListView list = select.findViewById(R.id.list);
        // The list is not laid out and has no row views, so a row is made from the adapter and the
        // position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void type(EditText edit, String digits) {
        // Clears the field, then appends one digit at a time, so any handling of the field reacts
        // to each keystroke as it would while typing.
        edit.setText("");
        for (char c : digits.toCharArray()) {
            edit.append(String.valueOf(c));
        }
    }

    @Test
    public void aCardIsBoundToTheBabyPicked() throws Exception {
        AttenceCardBindAct bind = Robolectric.buildActivity(AttenceCardBindAct.class, meRow(R.id.userhome_card)).setup().get();
        // Binding before a baby is picked only shows the pick hint.
        bind.findViewById(R.id.btn_bind).performClick();
        assertEquals(bind.getString(R.string.attence_baby_select_tip), ShadowToast.getTextOfLatestToast());

        BabySelectActivity select = pickBaby(bind);
        tap(select, 1);
        ShadowActivity picked = Shadows.shadowOf(select);
        assertEquals(Activity.RESULT_OK, picked.getResultCode());
        // The list's result intent is fed back to the bind screen as the answer to its pick
        // request.
        Shadows.shadowOf(bind).receiveResult(Shadows.shadowOf(bind).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, picked.getResultIntent());
        assertEquals("安安", ((TextView) bind.findViewById(R.id.tv_name)).getText().toString());

        EditText number = bind.findViewById(R.id.edit_content);
        type(number, "0987654321");
        // Ten digits show in groups of four, four and two, yet the server row below holds them
        // without spaces.
        assertEquals("0987 6543 21", number.getText().toString());
        bind.findViewById(R.id.btn_bind).performClick();
        waitFor(bind::isFinishing);
        assertEquals(bind.getString(R.string.attence_card_bind_success), ShadowToast.getTextOfLatestToast());
        // The second baby in the list has id 16 on the server.
        assertEquals("16", server.find("family_cards", "card_num", "0987654321").get("babyid").getAsString());
    }

    @Test
    public void theCardNumberMustBeTenDigits() throws Exception {
        AttenceCardBindAct bind = Robolectric.buildActivity(AttenceCardBindAct.class, meRow(R.id.userhome_card)).setup().get();
        bind.findViewById(R.id.rl_baby_name).performClick();
        // The pick screen is skipped: a baby with id 16 and no card comes straight back as the
        // result.
        Shadows.shadowOf(bind).receiveResult(Shadows.shadowOf(bind).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().putExtra("baby", card("16", "")));
        EditText number = bind.findViewById(R.id.edit_content);
        View bindButton = bind.findViewById(R.id.btn_bind);
        bindButton.performClick();
        assertEquals(bind.getString(R.string.attence_card_num_empty), ShadowToast.getTextOfLatestToast());
        // a digit deleted from the middle leaves the others whole
        type(number, "09876");
        number.getText().delete(0, 1);
        assertEquals("9876", number.getText().toString().replace(" ", ""));
        // Nine digits and then eleven are both refused with the same toast, and the screen stays
        // open.
        type(number, "098765432");
        bindButton.performClick();
        assertEquals(bind.getString(R.string.attence_card_num_illegal), ShadowToast.getTextOfLatestToast());
        type(number, "09876543210");
        bindButton.performClick();
        assertEquals(bind.getString(R.string.attence_card_num_illegal), ShadowToast.getTextOfLatestToast());
        assertFalse(bind.isFinishing());
    }

    @Test
    public void aBoundCardIsShownAndUnboundAfterConfirming() throws Exception {
        AttenceCardBindAct bind = Robolectric.buildActivity(AttenceCardBindAct.class, meRow(R.id.userhome_card)).setup().get();
        BabySelectActivity select = pickBaby(bind);
        // The first baby already has a card, so tapping it opens the detail screen instead of
        // returning a result.
        tap(select, 0);
        Intent open = Shadows.shadowOf(select).getNextStartedActivity();
        AttenceCardDetailAct detail = Robolectric.buildActivity(AttenceCardDetailAct.class, open).setup().get();
        assertEquals("乐乐", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1234 5678 90", ((TextView) detail.findViewById(R.id.tv_cardnum)).getText().toString());
        // The detail shows the number grouped like the input field and the bind date as
        // year/month/day.
        assertEquals("2017/09/01", ((TextView) detail.findViewById(R.id.tv_bindtime)).getText().toString());

        detail.findViewById(R.id.btn_unbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        waitFor(detail::isFinishing);
        assertEquals(detail.getString(R.string.attence_card_unbind_success), ShadowToast.getTextOfLatestToast());
        // The card of baby 11 is gone from the server table.
        assertNull(server.find("family_cards", "babyid", "11"));
        // the list hears of it and shows the baby without a card
        ListView list = select.findViewById(R.id.list);
        // The baby list is still alive and, once it hears of the unbinding, clears the card number
        // of its first item.
        waitFor(() -> ((JSONObject) list.getAdapter().getItem(0)).optString("card_num").isEmpty());
    }

    @Test
    public void aCardTheKindergartenKeepsCannotBeUnbound() throws Exception {
        AttenceCardInfoBean kept = card("11", "1234567890");
        // A can_unbind of "0" marks a card the screen must not unbind; the detail screen is built
        // straight from this bean.
        kept.can_unbind = "0";
        AttenceCardDetailAct detail = Robolectric.buildActivity(AttenceCardDetailAct.class,
                new Intent(app, AttenceCardDetailAct.class).putExtra("baby", kept)).setup().get();
        assertFalse(detail.findViewById(R.id.btn_unbind).isEnabled());
    }

    private static AttenceCardInfoBean card(String babyid, String number) {
        // Every bean made here carries the same baby name; only the id and the number vary.
        AttenceCardInfoBean bean = new AttenceCardInfoBean();
        bean.babyid = babyid;
        bean.baby_name = "安安";
        bean.card_num = number;
        return bean;
    }
}
