/*
 * Exercises the sign-in screen end to end with Robolectric against a local ApiServer that `setUp`
 * starts fresh before each test. Each test types a phone number and password into the screen's two
 * nested edit fields, taps the login button, then pumps the main looper through `waitFor` until
 * the server's answer has been handled. It then checks whichever of these results: the intent that
 * was started, the values saved in `SharedPrefs`, the toast shown, or the server's stored account.
 * `signedInMain` is public and static so other screen tests can start from a real signed-in main
 * screen.
 */
package com.ralvodor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.login.LoginHelper;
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

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Signing in through LoginActivity against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;
    private ApiServer server;

    /**
     * Preferences are cleared before the activity is built, so the screen never sees a login saved
     * by an earlier test. `setup()` drives the activity through create, start and resume so its
     * views can be tapped.
     */
    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        SharedPrefs.removeSharedPrefs(RuntimeEnvironment.getApplication());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Steps the clock while answers from the stand-in arrive in real time. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass sleeps 10 ms of real time so the server's reply can arrive on its own thread,
        // then runs 100 ms of queued main-looper work. At most 500 passes gives about 5 s of real
        // time and 50 s of looper time.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        // The condition is checked once more after the loop, so success on the last pass still
        // counts.
        assertTrue("timed out", done.getAsBoolean());
    }

    private void signIn(String mobile, String password) {
        signIn(login, mobile, password);
    }

    /**
     * The username and password widgets are compound views, so the `EditText` is the
     * `edit_content` child inside each one. Filling both before the click matters because
     * validation reads them on the tap.
     */
    private static void signIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.edit_username).findViewById(R.id.edit_content)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_password).findViewById(R.id.edit_content)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Signs in as the parent of the stand-in's data on a new sign-in screen; the main screen it opens. */
    public static ClassGuideFragmentAty signedInMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "13800138000", "123456");
        // Peeking leaves the intent queued, so the `getNextStartedActivity` call below can still
        // take it.
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(ClassGuideFragmentAty.class, Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
    }

    @Test
    public void rightPairSavesTheLoginAndOpensTheMainScreen() throws Exception {
        signIn("13800138000", "123456");
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        Intent main = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals("com.ralvodor.fragment.ClassGuideFragmentAty", main.getComponent().getClassName());
        assertTrue(LoginHelper.isLoggedIn());
        assertEquals("1001", SharedPrefs.getString("openid", ""));
        assertFalse(SharedPrefs.getString("accesstoken", "").isEmpty());
        assertEquals("p1001", SharedPrefs.getString("CHAT_HUANLIAO_USERNAME", ""));
    }

    @Test
    public void wrongPasswordIsToldAndNothingIsSaved() throws Exception {
        signIn("13800138000", "654321");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // The wrong-password message comes back from the server, so the test must wait for the
        // toast before reading it.
        assertEquals(login.getString(R.string.err_pwd_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginHelper.isLoggedIn());
    }

    @Test
    public void inputChecksComeInOrder() {
        // No waiting is needed here: each bad input is rejected during the click itself, before
        // any request is sent. The order is empty number, then a number too short ("12345"), then
        // empty password. The login button stays visible because no request was started.
        signIn("", "123456");
        assertEquals(login.getString(R.string.forgetpwd_err1), ShadowToast.getTextOfLatestToast());
        signIn("12345", "123456");
        assertEquals(login.getString(R.string.forgetpwd_err2), ShadowToast.getTextOfLatestToast());
        signIn("13800138000", "");
        assertEquals(login.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void firstSignInWithThePresetPasswordVerifiesThePhoneAndSetsANewOne() throws Exception {
        signIn("13900139002", "139002");
        // Both the type check and the `isShowing` check are needed, because another dialog may be
        // the latest one while the request is still running.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog2 && ShadowDialog.getLatestDialog().isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.login_first_tip2), ((TextView) tip.findViewById(R.id.tv_content)).getText().toString());
        // Confirming the tip starts `SignupVerifyCodeActivity`, which is built from that queued
        // intent.
        tip.findViewById(R.id.btn_ok).performClick();
        SignupVerifyCodeActivity verify = Robolectric.buildActivity(SignupVerifyCodeActivity.class,
                Shadows.shadowOf(login).getNextStartedActivity()).setup().get();
        // The server records the SMS code it issued for the number; the test reads it back and
        // types it in place of a real message.
        waitFor(() -> server.smsCode("13900139002") != null);
        ((EditText) verify.findViewById(R.id.edit_content)).setText(server.smsCode("13900139002"));
        ((EditText) verify.findViewById(R.id.edit_password)).setText("lele2024");
        verify.findViewById(R.id.btn_ok).performClick();
        // The verify screen finishes only after the new password is accepted, so the server's
        // account 1002 must already hold it at this point.
        waitFor(verify::isFinishing);
        assertEquals("lele2024", server.find("accounts", "openid", "1002").get("password").getAsString());

        // sign-in opens again with the phone, and the new password signs in
        login = Robolectric.buildActivity(LoginActivity.class, Shadows.shadowOf(verify).getNextStartedActivity()).setup().get();
        // The reopened sign-in screen pre-fills the phone number from the intent the verify screen
        // started.
        assertEquals("13900139002", ((EditText) login.findViewById(R.id.edit_username).findViewById(R.id.edit_content)).getText().toString());
        signIn("13900139002", "lele2024");
        waitFor(() -> Shadows.shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("com.ralvodor.fragment.ClassGuideFragmentAty", Shadows.shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1002", SharedPrefs.getString("openid", ""));
    }
}
