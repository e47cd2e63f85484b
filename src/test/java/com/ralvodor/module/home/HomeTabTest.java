/*
 * Robolectric tests of the home tab screen, opened through homeTab with the server and app fields
 * inherited from HomeTests.SignedIn. They check that the pager's tab titles follow the classes and
 * plate tabs returned by the local ApiServer, and that taps on the survey notice, the baby-info
 * guide dialog and the no-class panel start the expected screens. Server tables are edited before
 * or during a test to steer what the screen loads. Posting a LoginSuccessEvent makes the tab load
 * its classes again, which is how the second answer and a repeated tab load are tested.
 */
package com.ralvodor.module.home;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.activity.BabyInfoAct;
import com.ralvodor.activity.GpsGuideAty;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.activity.NearbyKindergartenAty;
import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.LoginSuccessEvent;
import com.ralvodor.module.home.ui.SuperBrandPlateFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

import static com.ralvodor.module.home.HomeTests.homeTab;
import static com.ralvodor.module.home.HomeTests.layout;
import static com.ralvodor.module.home.HomeTests.page;
import static com.ralvodor.module.home.HomeTests.started;
import static com.ralvodor.module.home.HomeTests.tap;
import static com.ralvodor.module.home.HomeTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The home tab (TimelineHomeFragment): its tabs, the notice, the baby guide and the no-class panel. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest extends HomeTests.SignedIn {
    /**
     * Collects the pager adapter's page titles in order, one for each tab.
     */
    private static List<String> tabs(ClassGuideFragmentAty main) {
        ViewPager pager = main.findViewById(R.id.viewPager);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
        }
        return titles;
    }

    /** The classes of user 1001 are taken out of the stand-in's data. */
    private List<JsonElement> leaveAllClasses() {
        // Matching rows are collected first and removed afterwards, because removing from the
        // table while iterating over it would throw a ConcurrentModificationException; the caller
        // receives the removed rows so it can add them back.
        List<JsonElement> mine = new ArrayList<>();
        for (JsonElement e : server.table("class_checkins")) {
            if ("1001".equals(e.getAsJsonObject().get("memberid").getAsString())) {
                mine.add(e);
            }
        }
        for (JsonElement e : mine) {
            server.table("class_checkins").remove(e);
        }
        return mine;
    }

    @Test
    public void theClassesGiveTheTabsAndTheNoticeOpensItsPage() throws Exception {
        ClassGuideFragmentAty main = homeTab();
        View content = main.findViewById(R.id.timeline_content_layout);
        // The content layout is shown only once the classes have loaded.
        waitFor(content::isShown);
        List<String> titles = new ArrayList<>();
        // With the class's default plates, a recommended tab comes first, followed by four column
        // tabs in this order.
        titles.add("推荐");
        titles.add("起床儿歌");
        titles.add("午间育儿");
        titles.add("亲子时刻");
        titles.add("哄睡故事");
        assertEquals(titles, tabs(main));

        // the unanswered survey floats over the page; a tap opens it and the notice goes
        View notice = main.findViewById(R.id.notificationFloatView);
        waitFor(notice::isShown);
        assertEquals("家长满意度调查", ((TextView) notice.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("1", ((TextView) notice.findViewById(R.id.tv_count)).getText().toString());
        tap(notice);
        // The tap hides the notice at once, so no wait is needed before this check.
        assertFalse(notice.isShown());
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/survey/801", started(main).getStringExtra("weburl"));
    }

    @Test
    public void closingTheNoticeLeavesTheBubble() throws Exception {
        ClassGuideFragmentAty main = homeTab();
        View notice = main.findViewById(R.id.notificationFloatView);
        waitFor(notice::isShown);
        tap(notice.findViewById(R.id.iv_close));
        // Hiding after the close tap is awaited, and closing leaves the bubble view visible.
        waitFor(() -> !notice.isShown());
        assertTrue(main.findViewById(R.id.notificationBubbleView).isShown());
    }

    @Test
    public void theSecondAnswerAskingForTheBabysInfoShowsTheGuideToBabyInfo() throws Exception {
        ClassGuideFragmentAty main = homeTab();
        waitFor(main.findViewById(R.id.timeline_content_layout)::isShown);
        // One second of looper time gives a pending dialog the chance to appear; after the first
        // answer there must be none.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        // signing in again loads the classes again: the second answer brings the guide
        EventBus.post(new LoginSuccessEvent());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The positive button leads to BabyInfoAct.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent info = started(main);
        assertEquals(BabyInfoAct.class.getName(), info.getComponent().getClassName());

        BabyInfoAct screen = Robolectric.buildActivity(BabyInfoAct.class, info).setup().get();
        // The baby's name, 乐乐, is filled in from the class data.
        assertEquals("乐乐", ((EditText) screen.findViewById(R.id.edit)).getText().toString());
        ((EditText) screen.findViewById(R.id.edit_content)).setText("2020-03-08");
        tap(screen.findViewById(R.id.btn_ok));
        // The screen finishes only after the save is answered, so the server's table already holds
        // the new birth date.
        waitFor(screen::isFinishing);
        JsonObject baby = server.find("class_checkins", "checkinid", "11").getAsJsonArray("babys").get(0).getAsJsonObject();
        assertEquals("2020-03-08", baby.get("birth").getAsString());
    }

    @Test
    public void withoutAClassThePanelOffersWhatToDoTheNearbyKindergartensAndARefresh() throws Exception {
        // With no class for user 1001, the home tab shows the no-class panel instead of the
        // content.
        List<JsonElement> mine = leaveAllClasses();
        ClassGuideFragmentAty main = homeTab();
        View nearby = main.findViewById(R.id.tv_nearbykingdergarten);
        waitFor(nearby::isShown);
        assertFalse(main.findViewById(R.id.timeline_content_layout).isShown());

        tap(main.findViewById(R.id.text_classhome_dowhat));
        Intent whatToDo = started(main);
        assertEquals(WebviewAct.class.getName(), whatToDo.getComponent().getClassName());
        // The what-to-do page is opened with isApp set to "1" in its WebViewParm map.
        assertEquals("1", ((HashMap<?, ?>) whatToDo.getSerializableExtra("WebViewParm")).get("isApp"));

        // location off: the guide to turn it on; on: the kindergartens nearby
        LocationManager location = (LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // With both the GPS and network providers off, the tap opens the location guide.
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        tap(nearby);
        assertEquals(GpsGuideAty.class.getName(), started(main).getComponent().getClassName());
        // Turning on GPS alone is enough for the tap to open the nearby kindergartens.
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tap(nearby);
        assertEquals(NearbyKindergartenAty.class.getName(), started(main).getComponent().getClassName());

        // joined meanwhile: the refresh brings the tabs
        for (JsonElement e : mine) {
            // Restoring the class rows makes the refresh load the classes again, which brings back
            // the content and hides the panel.
            server.table("class_checkins").add(e);
        }
        tap(main.findViewById(R.id.tv_refresh));
        waitFor(main.findViewById(R.id.timeline_content_layout)::isShown);
        assertFalse(nearby.isShown());
    }

    /** The class's plate tabs: no eventId, its own page; WJYE, QZSK, HSGS and QCEG, the columns; others, none. */
    @Test
    public void plateTabsFollowTheirEventIds() throws Exception {
        JsonArray plates = new JsonArray();
        // The first plate has an empty eventId and carries a URL, so it becomes a page of its own;
        // XXXX is an unknown id, so its plate gives no tab.
        plates.add(plate("成长课堂", "", "http://127.0.0.1:8080/plate/1"));
        plates.add(plate("视频", "QZSK", ""));
        plates.add(plate("未知", "XXXX", ""));
        plates.add(plate("故事", "HSGS", ""));
        server.find("class_checkins", "checkinid", "11").add("plateTab", plates);
        ClassGuideFragmentAty main = homeTab();
        // The expected tabs are recommended plus three plates, which is 4 in all.
        waitFor(() -> tabs(main).size() == 4);
        List<String> titles = new ArrayList<>();
        titles.add("推荐");
        titles.add("成长课堂");
        // QZSK takes the 亲子时刻 column and HSGS the 哄睡故事 column, and the tabs keep the order of the
        // plates.
        titles.add("亲子时刻");
        titles.add("哄睡故事");
        assertEquals(titles, tabs(main));
        SuperBrandPlateFragment brand = (SuperBrandPlateFragment) page(main, 1);
        // Page 1 is a SuperBrandPlateFragment that keeps the plate's URL.
        assertEquals("http://127.0.0.1:8080/plate/1", brand.plateTab.url);
        // the classes loaded again keep one set of tabs
        EventBus.post(new LoginSuccessEvent());
        // Idling the looper, sleeping while the reload answer arrives in real time, then idling
        // again lets the second load settle before the tabs are compared.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        layout(main);
        // The titles are unchanged after the second load, so the tabs were not added a second
        // time.
        assertEquals(titles, tabs(main));
    }

    private static JsonObject plate(String name, String eventId, String url) {
        JsonObject p = new JsonObject();
        p.addProperty("name", name);
        p.addProperty("eventId", eventId);
        p.addProperty("url", url);
        return p;
    }
}
