/*
 * Tests WebviewAct, the web screen, on a page served by the local ApiServer. Each test signs in
 * with the statically imported MediaTestKit helpers and grants storage writes, then opens the
 * screen and calls its public methods the way the page's script would. It checks the URL last
 * loaded into the inner WebView, the intents started, toasts, views and files written. lastUrl
 * idles the main looper before reading, so loads posted to it are seen. The nested Calendar
 * provider keeps inserted rows in a static list so the calendar test can read back what the screen
 * wrote.
 */
package com.ralvodor.activity.webview;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.BabyMemoryAty;
import com.ralvodor.activity.LoginActivity;
import com.ralvodor.bean.Image;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.module.share.contacts.SelectGroupMemberActivity;
import com.ralvodor.util.StorageUtil;
import com.ralvodor.view.MyWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

import static com.ralvodor.media.MediaTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The web screen on the web view stand-in: links, title bar, the page's JS bridge, routed links. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActTest {
    /**
     * Built from ApiServer.PORT, so the page comes from the local server's files folder.
     */
    private static final String PAGE = "http://127.0.0.1:" + ApiServer.PORT + "/files/page.html";

    @Before
    public void setUp() throws Exception {
        signedIn();
        // The save and upload steps write to external storage, so the permission is granted up
        // front for every test.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Builds, creates, starts and resumes the screen in one call, so the first load has already
     * been issued on return.
     */
    private WebviewAct open(Intent intent) {
        return Robolectric.buildActivity(WebviewAct.class, intent).setup().get();
    }

    private WebviewAct openPage() {
        // Opens PAGE with "encoded" set to false; the other extras are left unset.
        return open(new Intent().putExtra("weburl", PAGE).putExtra("encoded", false));
    }

    /**
     * MyWebView wraps a WebView; getView returns the inner one, whose shadow records every
     * loadUrl.
     */
    private static WebView page(WebviewAct web) {
        return ((MyWebView) web.findViewById(R.id.webview)).getView();
    }

    /**
     * Idles first because the screen posts some loads to the main looper; reading earlier could
     * return the previous URL.
     */
    private static String lastUrl(WebviewAct web) {
        ShadowLooper.idleMainLooper();
        return Shadows.shadowOf(page(web)).getLastLoadedUrl();
    }

    @Test
    public void babywebLinkLoadsAndTheTitleBarWorks() throws Exception {
        shareAppsInstalled();
        WebviewAct web = open(new Intent(Intent.ACTION_VIEW, Uri.parse("babyweb://com.ralvodor/www.example.org/a.html")));
        String link = "http://m.qingchuan.example/link/" + Base64.encodeToString("http://www.example.org/a.html".getBytes(), Base64.DEFAULT);
        assertEquals(link, lastUrl(web));

        // The right title button opens the share panel; shareTo then picks the copy-link entry.
        web.findViewById(R.id.webview_right).performClick();
        shareTo("复制链接");
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the start of the clip is fixed, so text after the link does not fail the check.
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith(link));
        page(web).loadUrl("http://127.0.0.1/webpage-missing");
        // myPageFinished is called by hand with the missing address, as the web client would call
        // it. The title then shows the not-found text.
        web.myPageFinished((MyWebView) web.findViewById(R.id.webview), "http://127.0.0.1/webpage-missing");
        assertEquals("找不到网页", ((TextView) web.findViewById(R.id.tv_title_center)).getText().toString());
        web.findViewById(R.id.navi_bar_leftbtn).performClick();
        assertTrue(web.isFinishing());
        WebviewAct second = openPage();
        // The close button is not shown at first. After showCloseButton and an idle it exists, and
        // clicking it finishes the screen.
        second.showCloseButton();
        ShadowLooper.idleMainLooper();
        second.findViewById(R.id.webview_off).performClick();
        assertTrue(second.isFinishing());
    }

    @Test
    public void pageSharesGoToEachPlatformWithTheirLinks() throws Exception {
        shareAppsInstalled();
        WebviewAct web = openPage();
        // Sends title and body to the first messaging package as a text intent: title as
        // EXTRA_SUBJECT, and text that begins with the body, a line break and then the link.
        web.shareToWX("春游", "一起去春游", "", "http://127.0.0.1/spring");
        Intent sent = nextIntent(web);
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("春游", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("一起去春游\nhttp://127.0.0.1/spring"));
        web.shareToQzone("春游", "一起去春游", "", "http://127.0.0.1/spring");
        assertEquals("com.tencent.mobileqq", nextIntent(web).getPackage());

        // The last argument lists the platforms the bar offers, comma separated; the first listed
        // is chosen, and its text must contain the bar's link.
        web.showShareBar("http://127.0.0.1/bar", "标题", "", "内容", "QQ,Weibo");
        ShadowLooper.idleMainLooper();
        shareTo("QQ");
        assertTrue(nextIntent(web).getStringExtra(Intent.EXTRA_TEXT).contains("http://127.0.0.1/bar"));

        // JSON with show 1 makes the share button visible, and its url becomes the link later
        // shares carry, as the microblog share at the end checks.
        web.jsSetControl(0, "{\"show\":1,\"url\":\"http://127.0.0.1/ctl\",\"title\":\"T\",\"content\":\"C\"}");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, web.findViewById(R.id.webview_share).getVisibility());
        web.findViewById(R.id.webview_share).performClick();
        ShadowLooper.idleMainLooper();
        shareTo("新浪微博");
        String weibo = nextIntent(web).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(weibo, weibo.contains("http://127.0.0.1/ctl"));
    }

    @Test
    public void signInChooseMembersAndSignOutFromThePage() throws Exception {
        // Loads the user's classes into MapConfig.checkinClassList. That list is static, so it is
        // cleared after use.
        mainScreen(); // the user's classes from the stand-in: the first, 小一班, is the one members are chosen from
        WebviewAct web = openPage();
        // The title is taken from the navigationBarTitle key of the JSON and shown after an idle.
        web.setupNavBar("{\"navigationBarTitle\":\"报名\"}");
        ShadowLooper.idleMainLooper();
        assertEquals("报名", ((TextView) web.findViewById(R.id.tv_title_center)).getText().toString());

        // Starts LoginActivity for a result and passes the given callback link as WEB_CALLBACK.
        web.showLogin("exampleapp://timeAlbum");
        ShadowActivity.IntentForResult login = Shadows.shadowOf(web).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals("exampleapp://timeAlbum", login.intent.getStringExtra("WEB_CALLBACK"));

        // Arguments are the picker title, JSON of members already chosen (2002) and the script
        // function to call back.
        web.chooseUsers("选人", "[{\"memberid\":\"2002\"}]", "onMembers");
        ShadowActivity.IntentForResult choose = Shadows.shadowOf(web).getNextStartedActivityForResult();
        assertEquals("com.ralvodor.parent.contact.selectgroupmember", choose.intent.getAction());
        // The picker is built from a copy of the started intent, so it can be set up while the
        // original is still needed for receiveResult.
        SelectGroupMemberActivity members = Robolectric.buildActivity(SelectGroupMemberActivity.class, new Intent(choose.intent)).setup().get();
        // Waits until member 2002 is shown checked. Clicking row 0 then adds member 2001 and
        // clicking row 1 removes 2002, so only 2001 comes back.
        waitFor(() -> rowText(members, 1, R.id.text1).equals("✓ 果果爸爸"));
        clickRow(members, 0);
        clickRow(members, 1);
        members.findViewById(R.id.btn_commit).performClick();
        // Hands the picker's result code and intent to the web screen the way Android delivers
        // onActivityResult.
        Shadows.shadowOf(web).receiveResult(choose.intent, Shadows.shadowOf(members).getResultCode(),
                Shadows.shadowOf(members).getResultIntent());
        assertEquals("javascript:onMembers([{\"memberid\":\"2001\",\"nick\":\"王老师\",\"photo\":\"\"}])", lastUrl(web));
        MapConfig.checkinClassList.clear();

        // logout must clear the login and then load the given address into the page.
        web.logout("http://127.0.0.1/bye");
        assertFalse(LoginHelper.isLoggedIn());
        assertEquals("http://127.0.0.1/bye", lastUrl(web));
    }

    @Test
    public void calendarSavePageAndImageUpload() throws Exception {
        // Registers the nested provider under the calendar authority so the screen's queries and
        // inserts reach it.
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        WebviewAct web = openPage();
        // Times are in seconds: start 1700000000 is stored as 1700000000000 ms, and the reminder
        // 1699999400 lies 600 s before the start, stored as 10 minutes. Row 0 is the event and row
        // 1 the reminder.
        web.setCalendarEvent("{\"title\":\"家长会\",\"startTime\":1700000000,\"endTime\":1700003600,\"reminderTime\":1699999400}");
        assertEquals("家长会", Calendar.events.get(0).getAsString(CalendarContract.Events.TITLE));
        assertEquals(1700000000000L, (long) Calendar.events.get(0).getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(10L, (long) Calendar.events.get(1).getAsLong(CalendarContract.Reminders.MINUTES));

        // Saving runs in the background, so the test polls for the toast and then expects exactly
        // one file in the picture folder.
        web.savePage();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(web.getString(R.string.ok_save_page), ShadowToast.getTextOfLatestToast());
        assertEquals(1, new File(StorageUtil.getPicDir()).list().length);

        // uploadImg starts the image picker for a result. The picked list, one 2000×1500 picture,
        // is returned under "selectImages" with result code 999.
        web.uploadImg(1);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(web).getNextStartedActivityForResult();
        ArrayList<Image> picked = new ArrayList<>();
        picked.add(new Image(localPicture(2000, 1500)));
        Shadows.shadowOf(web).receiveResult(pick.intent, 999, new Intent().putParcelableArrayListExtra("selectImages", picked));
        // The screen answers with a JSON array whose slashes may be escaped as "\/", so they are
        // unescaped before comparing with this prefix.
        String prefix = "javascript:uploadImgCallback([\"http://127.0.0.1:" + ApiServer.PORT + "/files/uploads/";
        waitFor(() -> lastUrl(web).replace("\\/", "/").startsWith(prefix));
        String answer = lastUrl(web).replace("\\/", "/");
        // Drops the trailing quote, bracket and parenthesis, three characters.
        // "…/uploads/abc.jpg\"])" gives "abc.jpg", which must exist in target/uploads.
        String name = answer.substring(prefix.length(), answer.length() - 3);
        assertTrue(name, name.endsWith(".jpg") && new File("target/uploads", name).isFile());
    }

    @Test
    public void telAndAppLinksAreRouted() throws Exception {
        WebviewAct web = openPage();
        // A tel: link is handled by the app, which returns true and starts ACTION_DIAL with the
        // same data.
        assertTrue(Shadows.shadowOf(page(web)).getWebViewClient().shouldOverrideUrlLoading(page(web), "tel:10086"));
        Intent dial = nextIntent(web);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        assertTrue(Shadows.shadowOf(page(web)).getWebViewClient().shouldOverrideUrlLoading(page(web), "exampleapp://timeAlbum"));
        assertEquals(BabyMemoryAty.class.getName(), nextIntent(web).getComponent().getClassName());
        // An ordinary http link returns false, so the WebView loads it itself and no intent is
        // expected.
        assertFalse(Shadows.shadowOf(page(web)).getWebViewClient().shouldOverrideUrlLoading(page(web), "http://127.0.0.1/next"));

        // A second client on the same screen. setCustomSchemes replaces its scheme list, and a
        // link in any listed scheme is opened as an intent with the link as data.
        WebviewAct.SchemeWebViewClient client = web.new SchemeWebViewClient();
        client.setCustomSchemes(new String[]{"a://", "b://", "c://"});
        assertTrue(client.shouldOverrideUrlLoading((MyWebView) web.findViewById(R.id.webview), "c://open"));
        assertEquals("c://open", nextIntent(web).getDataString());
    }

    /** A calendar app with one calendar; what is inserted is kept. */
    public static class Calendar extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; onCreate clears it so each
         * registration starts empty.
         */
        static final List<ContentValues> events = new ArrayList<>();

        @Override
        public boolean onCreate() {
            events.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query answers one calendar with _id 1, so the screen always finds a calendar
            // to add events to.
            MatrixCursor calendars = new MatrixCursor(new String[]{"_id"});
            calendars.addRow(new Object[]{1});
            return calendars;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            events.add(values);
            // Returns the URI with the new row count appended: the first insert gets ".../1", the
            // reminder ".../2".
            return Uri.withAppendedPath(uri, String.valueOf(events.size()));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
