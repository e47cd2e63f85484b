/*
 * Tests the class tab of the main screen with the helpers from ClassKit, on the signed-in user
 * "1001" and the server tables set up by ClassKit.SignedIn. The class shown is the one remembered
 * under a per-user SharedPrefs key, falling back to a default, and ClassLifePresenter.currentClass
 * holds it as static state. The timeline loads ten posts a page, newest first, loads the next page
 * when scrolled to the end, and reloads page one when pulled down. Other tests cover baby
 * confirmation, leaving a class, the enrollment view, the kindergarten's style colours and mark,
 * and pinned posts and the album.
 */
package com.ralvodor.classlife;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.view.SlidingTabLayout;
import com.ralvodor.R;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.v3.present.ClassLifePresenter;
import com.ralvodor.view.feature.ClassLifeBannerView;

import android.content.Intent;
import android.widget.EditText;

import com.ralvodor.activity.BabyMemoryAty;
import com.ralvodor.activity.ClassChatAllTopListAty;
import com.ralvodor.activity.ClassChatDetailActivity;
import com.ralvodor.activity.FamilyBabyInfoFinishActivity;
import com.ralvodor.activity.NearbyKindergartenAty;
import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.bean.CheckinClassBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import base.app.util.SharedPrefs;

import static com.ralvodor.classlife.ClassKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The class tab's home: classes, the chosen class's timeline page by page, fees and banners. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures drawn and read as at the program's start
public class ClassHomeTest extends ClassKit.SignedIn {
    @Test
    public void theRememberedClassShowsItsTimelinePageByPage() throws Exception {
        server.table("kindergarten_styles").remove(0); // the banners head only a kindergarten without a style
        // The key is "LastSelectClassIdKey" followed by the user id "1001". It remembers class
        // "601".
        SharedPrefs.putString("LastSelectClassIdKey1001", "601");
        ClassGuideFragmentAty main = classTab();
        waitFor(() -> posts(main).size() == 10);
        assertEquals("601", ClassLifePresenter.currentClass.classid);
        // Page one holds posts 12 down to 3, newest first.
        assertEquals(Arrays.asList("12", "11", "10", "9", "8", "7", "6", "5", "4", "3"), posts(main));

        // the baby's fee notice and the banners show in the header
        ClassLifeBannerView banners = main.findViewById(R.id.bannerView);
        // Both the fee notice and two banners have to show.
        waitFor(() -> main.findViewById(R.id.view_pay_notice_item).isShown() && banners.getBannerCount() == 2);

        // scrolled to the end, the next page (older than post 3) follows
        list(main).getRecyclerView().smoothScrollBy(0, 5000);
        // The appended page holds posts 2 and 1 at positions 10 and 11.
        waitFor(() -> posts(main).size() == 12);
        assertEquals(Arrays.asList("2", "1"), posts(main).subList(10, 12));

        // pulled down at the top, page one is asked for again
        server.table("class_timelines").remove(server.find("class_timelines", "timelineid", "12"));
        list(main).getRecyclerView().scrollToPosition(0);
        // Layout runs before the drag so the list sits at its top. The drag pulls down from y 100
        // to y 700.
        layout(main);
        drag(list(main), 100, 700);
        waitFor(() -> posts(main).size() == 10);
        assertEquals("11", posts(main).get(0));
    }

    @Test
    public void theClassNameOffersTheOtherClassWhichShowsAgainAtTheNextStart() throws Exception {
        ClassGuideFragmentAty main = classTab();
        waitFor(() -> posts(main).size() == 10);
        loaded();
        View header = main.findViewById(R.id.timeline_header);
        // The header shows the kindergarten's name. texts joins texts with a newline after each.
        waitFor(() -> texts(header).equals("阳光幼儿园\n"));
        header.performClick();
        View classes = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The class dialog lists class 601's name, then 602's.
        assertTrue(texts(classes).startsWith("小一班\n中二班\n"));
        clickText(classes, "中二班");
        // Class 602 has five posts, 17 down to 13.
        waitFor(() -> posts(main).equals(Arrays.asList("17", "16", "15", "14", "13")));
        assertEquals("阳光幼儿园\n", texts(header));

        closeAll();
        // currentClass is static, so it is reset here to make the new screen read the remembered
        // choice, which is now "602".
        ClassLifePresenter.currentClass = null;
        ClassGuideFragmentAty again = classTab();
        waitFor(() -> posts(again).size() == 5);
        assertEquals("602", ClassLifePresenter.currentClass.classid);
    }

    @Test
    public void signedOutShowsWhatToDoAndTheNearbyKindergartens() throws Exception {
        // With hasLogin false the tab shows the signed-out view instead of the class list.
        SharedPrefs.putBoolean("hasLogin", false);
        ClassGuideFragmentAty main = classTab();
        settle();
        View whatToDo = main.findViewById(R.id.text_classhome_dowhat);
        assertTrue(whatToDo.isShown());
        assertFalse(main.findViewById(R.id.view_classlist).isShown());
        whatToDo.performClick();
        assertEquals(WebviewAct.class.getName(), started(main).getComponent().getClassName());
        // location on: the kindergartens nearest the phone first
        LocationManager location = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // A GPS fix with its provider enabled, which the nearby list uses to sort by distance.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(39.93);
        here.setLongitude(116.42);
        Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Shadows.shadowOf(location).simulateLocation(here);
        main.findViewById(R.id.tv_nearbykingdergarten).performClick();
        Intent nearby = started(main);
        assertEquals(NearbyKindergartenAty.class.getName(), nearby.getComponent().getClassName());
        ListView list = open(NearbyKindergartenAty.class, nearby).findViewById(R.id.list);
        // Three kindergartens, the nearest first.
        waitFor(() -> list.getCount() == 3);
        View nearest = list.getAdapter().getView(0, null, list);
        assertEquals("彩虹幼儿园", ((TextView) nearest.findViewById(R.id.text1)).getText().toString());
        // The second line is the address, two spaces, then the distance in metres.
        assertEquals("东城区东四北大街120号  319m", ((TextView) nearest.findViewById(R.id.text2)).getText().toString());
        assertEquals("小星星幼儿园", ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.text1)).getText().toString());
    }

    @Test
    public void aClassWithoutTheBabyOffersTheClassBabiesThenCompletingTheInfoShowsItsTimeline() throws Exception {
        // Without "babys", checkin 12 of class 602 has no baby bound, so the screen offers the
        // class's waiting babies instead of the timeline.
        server.find("class_checkins", "checkinid", "12").remove("babys");
        SharedPrefs.putString("LastSelectClassIdKey1001", "602");
        ClassGuideFragmentAty main = classTab();
        View confirm = main.findViewById(R.id.home_baby_confirm);
        waitFor(confirm::isShown);
        assertEquals("602", ClassLifePresenter.currentClass.classid);
        // the first waiting baby is offered; "not mine" offers the next, then none is left
        main.findViewById(R.id.home_baby_confirm_cancel).performClick();
        assertTrue(confirm.isShown());
        // After a second "not mine" the offers run out, and the prompt to add the baby's info
        // shows instead.
        main.findViewById(R.id.home_baby_confirm_cancel).performClick();
        assertFalse(confirm.isShown());
        assertTrue(main.findViewById(R.id.home_babyinfo_additional).isShown());

        // completing the baby's info binds a baby to the class, and the class's timeline shows
        main.findViewById(R.id.home_babyinfo_additional).performClick();
        // The prompt opens the baby info screen, which takes a name and a birth date.
        Intent finish = started(main);
        assertEquals(FamilyBabyInfoFinishActivity.class.getName(), finish.getComponent().getClassName());
        FamilyBabyInfoFinishActivity info = open(FamilyBabyInfoFinishActivity.class, finish);
        ((EditText) info.findViewById(R.id.edit)).setText("小明");
        ((EditText) info.findViewById(R.id.edit_content)).setText("2020-03-01");
        // Saving binds the baby to checkin 12 on the server, and the class's timeline then loads.
        info.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> posts(main).size() == 5);
        assertEquals(Arrays.asList("17", "16", "15", "14", "13"), posts(main));
        assertEquals("小明", server.find("class_checkins", "checkinid", "12")
                .getAsJsonArray("babys").get(0).getAsJsonObject().get("babyName").getAsString());
    }

    @Test
    public void exitingTheClassLeavesTheOtherOne() throws Exception {
        server.find("class_checkins", "checkinid", "12").remove("babys");
        SharedPrefs.putString("LastSelectClassIdKey1001", "602");
        ClassGuideFragmentAty main = classTab();
        waitFor(() -> main.findViewById(R.id.home_baby_confirm).isShown());
        main.findViewById(R.id.home_baby_confirm).performClick();
        // Confirming the offered baby opens a screen with a CheckinClassBean carrying the first
        // waiting baby's id, "7102".
        Intent confirmed = started(main);
        CheckinClassBean offered = confirmed.getParcelableExtra("CheckinClassBean");
        assertEquals("7102", offered.babyId);
        main.findViewById(R.id.home_baby_confirm_cancel).performClick();
        // Two "not mine" clicks exhaust the offers, which shows the empty view with its
        // leave-class button.
        main.findViewById(R.id.home_baby_confirm_cancel).performClick();

        main.findViewById(R.id.home_baby_empty).performClick();
        // Confirming leaves class 602. Its checkin is deleted on the server and the tab switches
        // to class 601.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn).performClick();
        waitFor(() -> ClassLifePresenter.currentClass != null && "601".equals(ClassLifePresenter.currentClass.classid));
        assertNull(server.find("class_checkins", "checkinid", "12"));
        waitFor(() -> posts(main).size() == 10);
    }

    @Test
    public void withoutAClassTheEnrollmentsShow() throws Exception {
        server.table("class_checkins").remove(server.find("class_checkins", "checkinid", "11"));
        // With both checkins removed, the user has no class.
        server.table("class_checkins").remove(server.find("class_checkins", "checkinid", "12"));
        ClassGuideFragmentAty main = classTab();
        waitFor(() -> main.findViewById(R.id.enroll_list) != null && main.findViewById(R.id.enroll_list).isShown());
        // The enrollment list shows the waiting-for-approval status.
        assertTrue(texts(main.findViewById(R.id.enroll_list)).contains("等待园所审核"));
    }

    @Test
    public void theKindergartensStyleShowsOnItsScreens() throws Exception {
        ClassGuideFragmentAty main = classTab();
        // the kindergarten's logo heads the class tab instead of the banners
        ImageView logo = (ImageView) ((ViewGroup) main.findViewById(R.id.timeline_header)).getChildAt(0);
        waitFor(() -> logo.isShown() && logo.getDrawable() != null);
        // The logo is decoded at 96 px wide.
        assertEquals(96, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        assertEquals("阳光幼儿园\n", texts(main.findViewById(R.id.timeline_header)));
        assertFalse(main.findViewById(R.id.bannerView).isShown());

        main.findViewById(R.id.ly_card).performClick();
        WebviewAct page = open(WebviewAct.class, started(main));
        // The web page's title bar takes the kindergarten's colour #3366CC.
        assertEquals(Color.parseColor("#3366CC"), ((ColorDrawable) page.findViewById(R.id.rel_title_bar).getBackground()).getColor());

        // a shared picture carries the kindergarten's mark (#FF9900)
        Uri shared = sharePicture(main).getParcelableExtra(Intent.EXTRA_STREAM);
        // Decodes the shared picture's file to count its pixels.
        Bitmap picture = BitmapFactory.decodeFile(shared.getPath());
        int marked = 0;
        for (int x = 0; x < picture.getWidth(); x++) {
            for (int y = 0; y < picture.getHeight(); y++) {
                int c = picture.getPixel(x, y);
                // A pixel counts as the mark's colour when red is above 247, green is within 8 of
                // 0x99 and blue is below 8, which allows for compression and blending.
                marked += Color.red(c) > 247 && Math.abs(Color.green(c) - 0x99) < 8 && Color.blue(c) < 8 ? 1 : 0;
            }
        }
        assertTrue("marked " + marked, marked > 100);

        // the notifications tab's bar in the kindergarten's colour
        main.getTabBarView().anchorView.performClick();
        // The tab bar's anchor view opens the fragment tagged "Notification".
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("Notification") != null);
        layout(main);
        SlidingTabLayout tabs = main.getSupportFragmentManager().findFragmentByTag("Notification").getView().findViewById(R.id.sliding_tabs);
        Bitmap bar = Bitmap.createBitmap(tabs.getWidth(), tabs.getHeight(), Bitmap.Config.ARGB_8888);
        tabs.draw(new Canvas(bar));
        // Samples the bottom pixel row under the middle of the first tab, where the tab strip's
        // colour is drawn.
        assertEquals(Color.parseColor("#3366CC"), bar.getPixel(tabs.getTabView(0).getWidth() / 2, tabs.getHeight() - 1));
    }

    @Test
    public void pinnedPostsAndTheAlbumOpenTheirScreens() throws Exception {
        ClassGuideFragmentAty main = classTab();
        waitFor(() -> posts(main).size() == 10);
        // the pinned post opens its detail
        row(main, 0).findViewById(R.id.class_toplist_item).performClick();
        // Row 0 is the pinned post "1", and it opens that post's detail screen.
        Intent detail = started(main);
        assertEquals(ClassChatDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1", ((CheckinClassBean) detail.getParcelableExtra("classInfo")).timelineid);

        // with more than five pinned, the last row opens all of them
        for (String id : new String[]{"2", "3", "4", "5", "6"}) {
            // Five more posts pinned on the server, six in all.
            server.find("class_timelines", "timelineid", id).addProperty("top", "1");
        }
        list(main).getRecyclerView().scrollToPosition(0);
        layout(main);
        drag(list(main), 100, 700);
        // After the pull-down reload, row 5 carries a pinned item.
        waitFor(() -> rows(main).get(5).topItemBean != null);
        row(main, 5).findViewById(R.id.class_toplist_item).performClick();
        Intent all = started(main);
        assertEquals(ClassChatAllTopListAty.class.getName(), all.getComponent().getClassName());
        // The all-pinned screen gets checkinid "11", the current class's checkin.
        assertEquals("11", all.getStringExtra("checkinid"));

        main.findViewById(R.id.classchat_header_album).performClick();
        // The album opens with the current class, "601".
        Intent album = started(main);
        assertEquals(BabyMemoryAty.class.getName(), album.getComponent().getClassName());
        assertEquals("601", ((CheckinClassBean) album.getParcelableExtra("CheckinClassBean")).classid);
    }
}
