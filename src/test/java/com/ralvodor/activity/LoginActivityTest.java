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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Signing in through LoginActivity against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity login;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        SharedPrefs.removeSharedPrefs(RuntimeEnvironment.getApplication());
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Steps the clock while answers from the stand-in arrive in real time. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private void signIn(String mobile, String password) {
        signIn(login, mobile, password);
    }

    private static void signIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.edit_username).findViewById(R.id.edit_content)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_password).findViewById(R.id.edit_content)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Signs in as the parent of the stand-in's data on a new sign-in screen; the main screen it opens. */
    public static ClassGuideFragmentAty signedInMain() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, "13800138000", "123456");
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
        assertEquals(login.getString(R.string.err_pwd_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(LoginHelper.isLoggedIn());
    }

    @Test
    public void unknownNumberOffersSignUpWithIt() throws Exception {
        signIn("13900000000", "123456");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("该手机号尚未注册，是否现在注册？", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent signup = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(SignupPhoneActivity.class.getName(), signup.getComponent().getClassName());
        assertEquals("13900000000", signup.getStringExtra("mobile"));
        assertEquals("13900000000", SharedPrefs.getString("mobile", ""));
    }

    @Test
    public void inputChecksComeInOrder() {
        signIn("", "123456");
        assertEquals(login.getString(R.string.forgetpwd_err1), ShadowToast.getTextOfLatestToast());
        signIn("12345", "123456");
        assertEquals(login.getString(R.string.forgetpwd_err2), ShadowToast.getTextOfLatestToast());
        signIn("13800138000", "");
        assertEquals(login.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());
        assertNotNull(login.findViewById(R.id.btn_login));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());
    }

    @Test
    public void signUpWithTheCodeCreatesTheAccount() throws Exception {
        SignupPhoneActivity phone = Robolectric.buildActivity(SignupPhoneActivity.class,
                new Intent().putExtra("mobile", "13900000000")).setup().get();
        phone.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> Shadows.shadowOf(phone).peekNextStartedActivity() != null);
        SignupVerifyCodeActivity verify = Robolectric.buildActivity(SignupVerifyCodeActivity.class,
                Shadows.shadowOf(phone).getNextStartedActivity()).setup().get();
        ((EditText) verify.findViewById(R.id.edit_content)).setText(server.smsCode("13900000000"));
        ((EditText) verify.findViewById(R.id.edit_password)).setText("abc12345");
        verify.findViewById(R.id.btn_ok).performClick();
        waitFor(verify::isFinishing);
        signIn("13900000000", "abc12345");
        waitFor(LoginHelper::isLoggedIn);
    }
}
