/*
 * Walks a new account from its first sign-in attempt through sign-up, a second sign-in and the
 * three baby setup screens, ending at the class guide. Each step is reached by taking the Intent
 * the previous screen started and building it with next, which first checks the target class.
 * okTells presses an enabled OK while a field is still empty and expects a prompt toast; only then
 * is that field filled. At the end the server's family_babies, family and accounts tables are read
 * to confirm what was stored.
 */
package com.ralvodor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.module.register.activity.BabyBasicInfoActivity;
import com.ralvodor.module.register.activity.BabyBirthDayActivity;
import com.ralvodor.module.register.activity.BabyClassActivity;
import com.ralvodor.module.register.activity.RegisterSucessActivity;
import com.ralvodor.module.register.activity.UserBabyStateActivity;
import com.ralvodor.view.dialog.ConfirmDialog2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Setting up a baby after signing up: relation, name and gender; birthday; grade; then home. */
@RunWith(RobolectricTestRunner.class)
public class RegisterBabyTest {
    private ApiServer server;

    @Before
    public void signedOut() throws Exception {
        server = ApiServer.start();
        // Only preferences are wiped and no session is written, so the app starts signed out.
        SharedPrefs.removeSharedPrefs(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        // The class is checked before building, so reaching the wrong screen fails on this
        // assertion.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void okTells(Activity step, String toast) {
        // OK stays enabled with fields missing; the screen reports what is missing by toast
        // instead.
        assertTrue(step.findViewById(R.id.btn_ok).isEnabled());
        step.findViewById(R.id.btn_ok).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void pick(int position) {
        // Clicks the list item at the given position in the latest AlertDialog.
        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(position);
    }

    private static void pickDate(Activity step, int year, int month, int day) {
        step.findViewById(R.id.tv_birthday).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Calendar months are 0-based, as with the Calendar constants that callers pass.
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the date callback and any toast it posts before the caller
        // asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Both fields are compound views, and each one's EditText is the inner edit_content.
     */
    private static void signIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.edit_username).findViewById(R.id.edit_content)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_password).findViewById(R.id.edit_content)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** An unknown number signs up, signs in with no baby yet and sets the baby up, checked step by step. */
    @Test
    public void aNewParentSetsUpTheBabyAfterSigningUpAndTheAppGoesHome() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "13900000000", "abc12345");
        // An unknown number is answered with a ConfirmDialog2, and its OK leads to the signup
        // phone screen.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        SignupPhoneActivity phone = next(login, SignupPhoneActivity.class);
        phone.findViewById(R.id.btn_ok).performClick();
        // The phone screen moves on only after its code request completes.
        waitFor(() -> Shadows.shadowOf(phone).peekNextStartedActivity() != null);
        SignupVerifyCodeActivity verify = next(phone, SignupVerifyCodeActivity.class);
        ((EditText) verify.findViewById(R.id.edit_content)).setText(server.smsCode("13900000000"));
        ((EditText) verify.findViewById(R.id.edit_password)).setText("abc12345");
        // Submitting the code the server recorded for this number, together with the password,
        // finishes the verify screen and returns to sign-in.
        verify.findViewById(R.id.btn_ok).performClick();
        waitFor(verify::isFinishing);
        LoginActivity again = next(verify, LoginActivity.class);
        signIn(again, "13900000000", "abc12345");
        waitFor(() -> Shadows.shadowOf(again).peekNextStartedActivity() != null);

        // With no baby on the account yet, signing in leads to the baby state screen.
        UserBabyStateActivity state = next(again, UserBabyStateActivity.class);
        state.findViewById(R.id.tv_has_kids).performClick();
        BabyBasicInfoActivity basic = next(state, BabyBasicInfoActivity.class);
        okTells(basic, "请选择您跟宝贝的关系");
        basic.findViewById(R.id.tv_relationship).performClick();
        // Item 1 of the relation list shows the mother label, which the server later stores as
        // title 2.
        pick(1);
        assertEquals("妈妈", ((TextView) basic.findViewById(R.id.tv_relationship)).getText().toString());
        okTells(basic, "请填写宝宝的小名");
        ((EditText) basic.findViewById(R.id.edit_content)).setText("豆豆");
        okTells(basic, "请选择宝宝的性别");
        basic.findViewById(R.id.btnWoman).performClick();
        basic.findViewById(R.id.btn_ok).performClick();

        BabyBirthDayActivity birthday = next(basic, BabyBirthDayActivity.class);
        okTells(birthday, "请选择宝宝的生日");
        // A date in next year is rejected with the picker tip toast.
        pickDate(birthday, Calendar.getInstance().get(Calendar.YEAR) + 1, Calendar.JANUARY, 1);
        assertEquals(birthday.getString(R.string.babyinfo_datepicker_tip), ShadowToast.getTextOfLatestToast());
        pickDate(birthday, 2015, Calendar.JUNE, 1);
        // JUNE is month 5, so it shows as 06.
        assertEquals("2015-06-01", ((TextView) birthday.findViewById(R.id.tv_birthday)).getText().toString());
        birthday.findViewById(R.id.btn_ok).performClick();

        BabyClassActivity grade = next(birthday, BabyClassActivity.class);
        okTells(grade, "请选择宝宝的年级");
        grade.findViewById(R.id.tv_baby_class).performClick();
        // Item 2 of the grade list is saved as classFlag 3, one above its position.
        pick(2);
        grade.findViewById(R.id.btn_ok).performClick();
        // Waits for the save request, after which the server rows are checked.
        waitFor(() -> Shadows.shadowOf(grade).peekNextStartedActivity() != null);

        JsonObject baby = server.find("family_babies", "name", "豆豆");
        // The woman button saves gender 2.
        assertEquals("2", baby.get("gender").getAsString());
        assertEquals("3", baby.get("classFlag").getAsString());
        assertTrue(baby.get("birth_day").getAsLong() > 0);
        JsonObject mother = server.find("family", "babyId", baby.get("babyId").getAsString());
        // The family row links the new baby to the account's openid.
        assertEquals(server.find("accounts", "mobile", "13900000000").get("openid"), mother.get("memberid"));
        assertEquals(2, mother.get("title").getAsInt());

        RegisterSucessActivity done = next(grade, RegisterSucessActivity.class);
        done.findViewById(R.id.btn_ok).performClick();
        Intent home = Shadows.shadowOf(done).getNextStartedActivity();
        assertEquals(ClassGuideFragmentAty.class.getName(), home.getComponent().getClassName());
        // Home is the class guide with refresh set, and the success screen finishes itself.
        assertTrue(home.getBooleanExtra("refresh", false));
        assertTrue(done.isFinishing());
    }
}
