/*
 * Covers a signed-in session against the local ApiServer: launching from a link, registering for
 * push, a token the server rejects, and signing out from settings. signedIn clears SharedPrefs and
 * fills them with one logged-in account before each test. Each test then checks which screen is
 * started next, and whether LoginHelper still reports a login. Started intents are popped from
 * Robolectric's shadows in the order they were started, so the assertions depend on that order.
 */
package com.ralvodor.activity;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.ralvodor.R;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.igexin.GexinIntentService;
import com.ralvodor.igexin.PushHelper;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.module.setting.view.SettingAty;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import android.app.AlertDialog;
import android.content.DialogInterface;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A signed-in parent: the start, push registration and signing out, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * The application all shadows are read from. The push and token tests look at services and
     * activities it started.
     */
    private Application app;
    /**
     * The server handle lets the push test read the account record stored for openid 1001.
     */
    private ApiServer server;

    /**
     * Runs before every test. removeSharedPrefs comes first so no key left by an earlier test
     * survives; the five keys that follow are the login the app reads at start.
     */
    @Before
    public void signedIn() throws Exception {
        server = ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        SharedPrefs.removeSharedPrefs(app);
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", "1001");
        SharedPrefs.putString("accesstoken", "t1001");
        SharedPrefs.putString("CHAT_HUANLIAO_USERNAME", "p1001");
        SharedPrefs.putString("CHAT_HUANLIAO_PASSWORD", "im1001");
    }

    @Test
    public void startGoesStraightToTheMainScreenWithTheLinkOnTop() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/news.html"))).setup().get();
        // Advances ten seconds of virtual time so the splash's delayed hand-off runs before
        // anything is read.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // The link's screen is started before the main screen, so the first pop carries weburl and
        // the second is ClassGuideFragmentAty with Class "ClassHome".
        Intent top = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals("https://example.org/news.html", top.getStringExtra("weburl"));
        Intent main = Shadows.shadowOf(welcome).getNextStartedActivity();
        assertEquals(ClassGuideFragmentAty.class.getName(), main.getComponent().getClassName());
        assertEquals("ClassHome", main.getStringExtra("Class"));
    }

    @Test
    public void pushClientIdIsSentToTheServer() throws Exception {
        PushHelper.register(app);
        // Drains every service the app started, until getNextStartedService returns null, and runs
        // only the push intent service, synchronously through handleIntent.
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (GexinIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(GexinIntentService.class, started).create().handleIntent();
            }
        }
        String clientId = com.igexin.sdk.PushManager.getInstance().getClientid(app);
        // Polls until the client id is stored under "deviceid". The next line then requires the
        // server's account for openid 1001 to hold the same id, which shows it was uploaded.
        waitFor(() -> clientId.equals(SharedPrefs.getString("deviceid", "")));
        assertEquals(clientId, server.find("accounts", "openid", "1001").get("deviceid").getAsString());
    }

    @Test
    public void invalidTokenBringsBackSignInWithTheLoginCleared() throws Exception {
        // Replaces the seeded token with "expired". The request below is then answered as an
        // invalid login.
        SharedPrefs.putString("accesstoken", "expired");
        // An empty callback: the test only watches the side effects of the failed answer, not the
        // callback.
        HttpManager.getInstance().request(R.string.parent_member_afterLogin, null, new HttpCallback2() {
        });
        // The answer arrives asynchronously, so this polls until some activity was started before
        // popping it.
        waitFor(() -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent signIn = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
        // Sets up the sign-in screen from the started intent. After this, isLoggedIn must be
        // false.
        Robolectric.buildActivity(LoginActivity.class, signIn).setup();
        assertFalse(LoginHelper.isLoggedIn());
    }

    @Test
    public void signingOutFromSettingsBringsBackSignIn() {
        SettingAty settings = Robolectric.buildActivity(SettingAty.class).setup().get();
        ListView rows = settings.findViewById(R.id.list);
        // Clicks the last row of the settings list. The test expects sign-out there and will break
        // if rows are appended after it.
        rows.performItemClick(null, rows.getCount() - 1, 0);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirms through the dialog's positive button, then idles the looper so the work that
        // button posts runs before the checks.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(LoginHelper.isLoggedIn());
        assertTrue(settings.isFinishing());
        Intent signIn = Shadows.shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), signIn.getComponent().getClassName());
    }
}
