/*
 * These Robolectric tests cover forwarding a web page and routing the app's links. In the share
 * test, the page's share dialog leads to the class list, then to a class's members, then to a chat
 * that sends the shared text. A second branch shares the same page to a class feed. The link tests
 * start WelcomeActivity with VIEW intents or call UrlRouter directly. They mostly check only the
 * component of the next started intent and do not build each screen. Every test begins from
 * signedIn, and tearDown empties the static MapConfig.checkinClassList that mainScreen fills.
 */
package com.ralvodor.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvodor.R;
import com.ralvodor.activity.*;
import com.ralvodor.activity.v3.SpecialHistoryListAty;
import com.ralvodor.activity.webview.PDFViewParentActivity;
import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.bean.CheckinClassBean;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ralvodor.common.AppConstants;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.module.chatting.ChattingParentActivity;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.module.coupon.activity.CouponCenterActivity;
import com.ralvodor.module.coupon.activity.MyCouponActivity;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;
import com.ralvodor.module.habit.activity.HabitInfoDetailActivity;
import com.ralvodor.module.share.ShareToClassActivity;
import com.ralvodor.module.share.contacts.ContactsActivity;
import com.ralvodor.module.share.contacts.ContactsClassActivity;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.UrlRouter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.media.MediaTestKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Sharing a page to contacts and classes, and the app's links opening their screens. */
@RunWith(RobolectricTestRunner.class)
public class ShareAndLinkTest {
    /**
     * The page is served by ApiServer on its port. The share checks below expect the shared text
     * to end with this exact url.
     */
    private static final String PAGE = "http://127.0.0.1:" + ApiServer.PORT + "/files/page.html";

    @Before
    public void setUp() throws Exception {
        signedIn();
    }

    @After
    public void tearDown() {
        MapConfig.checkinClassList.clear();
    }

    private WebviewAct page() {
        // encoded is false and weburl is the page url. Every test here starts its share or link
        // calls from this WebviewAct.
        return Robolectric.buildActivity(WebviewAct.class, new Intent().putExtra("weburl", PAGE).putExtra("encoded", false)).setup().get();
    }

    @Test
    public void forwardToContactsSortedByPinyinAndToClasses() throws Exception {
        // The returned screen is not used; the call is made for its side effect of loading the
        // user's classes before the share screens open.
        mainScreen(); // the user's classes, 小一班 and 中二班, from the stand-in
        WebviewAct web = page();
        web.findViewById(R.id.webview_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_share_friends).performClick();
        ContactsClassActivity classes = next(web, ContactsClassActivity.class);
        // Each class row shows the kindergarten name, a space, and the class name.
        assertEquals(2, ((ListView) classes.findViewById(R.id.list)).getAdapter().getCount());
        assertEquals("阳光幼儿园 小一班", rowText(classes, 0, R.id.text_row_text));
        clickRow(classes, 0);
        ContactsActivity members = next(classes, ContactsActivity.class);
        // The member list arrives from the server, so the poll waits for the second row. 果果爸爸
        // sorts ahead of 王老师 because G comes before W in pinyin.
        waitFor(() -> rowText(members, 1, R.id.text1).equals("王老师"));
        assertEquals("果果爸爸", rowText(members, 0, R.id.text1));
        clickRow(members, 0);
        // The member click only starts an intent. Its extras carry the target id 2002 and a share
        // text that ends with a space and the page url.
        Intent chat = nextIntent(members);
        assertEquals("2002", chat.getStringExtra("targetid"));
        assertTrue(chat.getStringExtra("shareContent"), chat.getStringExtra("shareContent").endsWith(" " + PAGE));
        // the chat opens with the page's title and link to send
        ChatLoginHelper.login(web, "p1001", "im1001");
        EMChatManager.getInstance().init(web);
        Activity talk = Robolectric.buildActivity(ChattingParentActivity.class, chat).setup().get();
        talk.findViewById(R.id.btn_send).performClick();
        EMMessage sent = EMChatManager.getInstance().getConversation(chat.getStringExtra("intent_imid")).getLastMessage();
        assertEquals(chat.getStringExtra("shareContent"), ((TextMessageBody) sent.getBody()).getMessage());

        // The second branch reopens the share dialog from the same page and picks the class feed
        // this time.
        web.findViewById(R.id.webview_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_share_class).performClick();
        ShareToClassActivity toClass = next(web, ShareToClassActivity.class);
        assertTrue(((EditText) toClass.findViewById(R.id.edit_content)).getText().toString().contains(PAGE));
        toClass.findViewById(R.id.btn_commit).performClick();
        // With no class checked, commit only shows the pick prompt and leaves the screen open.
        assertEquals(toClass.getString(R.string.share_to_class_pick), ShadowToast.getTextOfLatestToast());
        ((ListView) toClass.findViewById(R.id.list)).setItemChecked(1, true);
        // Checking row 1 selects the second class. The send ends with the screen finishing and the
        // success toast.
        toClass.findViewById(R.id.btn_commit).performClick();
        waitFor(toClass::isFinishing);
        assertEquals(toClass.getString(R.string.send_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareToAnAppThatIsMissingSaysSo() throws Exception {
        WebviewAct web = page();
        // shareAppsInstalled is not called in this test, so no share app or key is set up and the
        // util reports share_error.
        ShareUtil.shareToWeixin(web, PAGE, "标题", "", "内容");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(web.getString(R.string.share_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInLinkFromOutsideOpensOverTheMainScreen() throws Exception {
        // This preference is set before the welcome screen handles the link, on top of what
        // signedIn stored.
        SharedPrefs.putString("CHAT_HUANLIAO_USERNAME", "p1001");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://timeAlbum"))).setup().get();
        // The welcome screen starts two activities, the album and the main screen. The two
        // nextIntent calls fix the order in which they are handed back.
        assertEquals(BabyMemoryAty.class.getName(), nextIntent(welcome).getComponent().getClassName());
        assertEquals(ClassGuideFragmentAty.class.getName(), nextIntent(welcome).getComponent().getClassName());
        // a link in the app's own scheme opens the same
        Activity own = Robolectric.buildActivity(WelcomeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse(AppConstants.IBEILIAO_SCHEME_PREFIX + "timeAlbum"))).setup().get();
        assertEquals(BabyMemoryAty.class.getName(), nextIntent(own).getComponent().getClassName());
    }

    @Test
    public void aLostChildLinkShowsTheNewestAlert() throws Exception {
        SharedPrefs.putString("CHAT_HUANLIAO_USERNAME", "p1001");
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("exampleapp://loseBaby?type=1"))).setup().get();
        // For loseBaby, type 1 selects LostInformationActivity and type 0 selects
        // WarningHelpInformationActivity, as the table below also shows.
        Intent notice = nextIntent(welcome);
        assertEquals(LostInformationActivity.class.getName(), notice.getComponent().getClassName());
        View page = Robolectric.buildActivity(LostInformationActivity.class, notice).setup().get().getWindow().getDecorView();
        // The alert's title and contact line come from the server, so the title is polled. The
        // content is only checked by its ending.
        waitFor(() -> text(page, R.id.text_title).equals("寻找走失宝贝：小雨"));
        assertTrue(text(page, R.id.text_content), text(page, R.id.text_content).endsWith("联系人：小雨妈妈 13900120001"));
    }

    @Test
    public void eachLinkKindOpensItsScreen() throws Exception {
        // Each pair is a link and the activity it must start. Several kinds share a screen: social
        // and community, plate and section, notify and public. openURL carries an escaped inner
        // link and starts that inner link's target. The exampleweb scheme opens WebviewAct, and an
        // http link to a pdf opens the pdf viewer.
        Object[][] links = {
                {"exampleapp://timeline?id=5", ClassChatDetailActivity.class},
                {"exampleapp://social?id=7", TopicDetailActivity.class},
                {"exampleapp://community?id=9", TopicDetailActivity.class},
                {"exampleapp://timeAlbum", BabyMemoryAty.class},
                {"exampleapp://plate?id=3", HuatiListActivity.class},
                {"exampleapp://section?id=3", HuatiListActivity.class},
                {"exampleapp://special", SpecialHistoryListAty.class},
                {"exampleapp://discovery", ClassGuideFragmentAty.class},
                {"exampleapp://map?lat=30.1&lng=120.2&name=%E5%90%91%E6%97%A5%E8%91%B5", KindergartenMapAty.class},
                {"exampleapp://dataModi", UserSettingAct.class},
                {"exampleapp://outbox", OutBoxActivity.class},
                {"exampleapp://notify", PublicNewsActivity.class},
                {"exampleapp://public?id=18", PublicNewsActivity.class},
                {"exampleapp://nearby", NearbyKindergartenAty.class},
                {"exampleapp://progress", ApplicationProgressAty.class},
                {"exampleapp://memberlist?id=1", AddFromClassListAty.class},
                {"exampleapp://attendance?id=11", WebviewAct.class},
                {"exampleapp://top", ClassChatAllTopListAty.class},
                {"exampleapp://loseBaby?type=0", WarningHelpInformationActivity.class},
                {"exampleapp://loseBaby?type=1", LostInformationActivity.class},
                {"exampleapp://message?type=class", MessageListActivity.class},
                {"exampleapp://couponCenter", CouponCenterActivity.class},
                {"exampleapp://myCoupons", MyCouponActivity.class},
                {"exampleapp://habit_task?checkinid=1&taskid=2", HabitInfoDetailActivity.class},
                {"exampleapp://openURL?url=exampleapp%3A%2F%2FtimeAlbum", BabyMemoryAty.class},
                {"exampleweb://web.example/a.html?title=%E6%B4%BB%E5%8A%A8", WebviewAct.class},
                {"http://127.0.0.1/files/guide.pdf", PDFViewParentActivity.class},
        };
        WebviewAct from = page();
        // nextIntent removes each started intent as it reads it, so every loop pass sees only the
        // intent its own link started.
        for (Object[] link : links) {
            assertTrue((String) link[0], UrlRouter.open(from, (String) link[0]));
            Intent opened = nextIntent(from);
            assertEquals((String) link[0], ((Class<?>) link[1]).getName(), opened.getComponent().getClassName());
        }
        // An unknown scheme makes open return false and show the link_unsupport toast.
        assertFalse(UrlRouter.open(from, "ftp://127.0.0.1/x"));
        assertEquals(from.getString(R.string.link_unsupport), ShadowToast.getTextOfLatestToast());
        // a link kept for later (a notification's) is only filled in, not opened
        Intent kept = UrlRouter.buildIntent(from, "exampleapp://openURL?url=exampleapp%3A%2F%2FtimeAlbum", false, null);
        assertEquals(BabyMemoryAty.class.getName(), kept.getComponent().getClassName());
        // A null here shows that buildIntent started nothing, because the table loop had already
        // taken every earlier intent.
        assertNull(Shadows.shadowOf(from).getNextStartedActivity());
    }

    @Test
    public void linkParametersReachTheScreen() throws Exception {
        WebviewAct from = page();
        UrlRouter.open(from, "exampleweb://web.example/a.html?title=%E6%B4%BB%E5%8A%A8&hideBar=1");
        Intent web = nextIntent(from);
        // The exampleweb scheme is swapped for https while the host, path and full query are kept,
        // including the escaped title.
        assertEquals("https://web.example/a.html?title=%E6%B4%BB%E5%8A%A8&hideBar=1", web.getStringExtra("weburl"));
        assertEquals("活动", web.getStringExtra("title"));
        // The query is also split into extras: title arrives as 活动 and hideBar=1 becomes the
        // boolean true.
        assertTrue(web.getBooleanExtra("hideBar", false));
        UrlRouter.open(from, "exampleapp://timeline?id=5");
        // The id parameter ends up inside the CheckinClassBean extra as timelineid, here 5.
        assertEquals("5", ((CheckinClassBean) nextIntent(from).getParcelableExtra("classInfo")).timelineid);
        UrlRouter.open(from, "exampleapp://message?type=community");
        // The word community in the type parameter is sent on as the extra value 2.
        assertEquals("2", nextIntent(from).getStringExtra("type"));
        // buildUrl maps a kind number to a link and puts the first array element in as id, so 1
        // with 42 gives a timeline link and 4 with 8 gives a community link.
        assertEquals("exampleapp://timeline?id=42", UrlRouter.buildUrl(1, new String[]{"42"}));
        assertEquals("exampleapp://community?id=8", UrlRouter.buildUrl(4, new String[]{"8"}));
        // buildUrl only builds strings, so after the two open calls have been read, nothing
        // further was started.
        assertTrue(Shadows.shadowOf(from).getNextStartedActivity() == null);
    }
}
