/*
 * Drives the coupon centre against the local ApiServer and checks several behaviours. These are
 * paging, pull-to-refresh, the retry view, receiving a coupon, how each refusal changes a row's
 * state text, and the signed-out tap. openCentre reaches the screen through its app link and keeps
 * its CusRelativeLayout, which holds the list, the title button and the retry view. Several tests
 * change server tables after the list has loaded. What a row shows after a tap therefore comes
 * from the server's answer to that tap, not from the first load.
 */
package com.ralvodor.module.coupon;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.activity.LoginActivity;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.module.coupon.activity.CouponCenterActivity;
import com.ralvodor.module.coupon.activity.CouponDetailActivity;
import com.ralvodor.module.coupon.activity.MyCouponActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.util.UrlRouter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import base.app.util.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The coupon centre (CouponCenterActivity) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CouponCenterActivityTest extends CouponTest {
    /**
     * Set by openCentre, or directly in the paging test. content is the layout whose listView and
     * direct children the helpers read.
     */
    private CouponCenterActivity centre;
    private CusRelativeLayout content;

    private void openCentre() throws Exception {
        centre = openCentreByLink();
        content = centre.findViewById(R.id.rel_parent);
    }

    /**
     * Reads the state text of the row carrying that coupon name. row throws if no row has that
     * name.
     */
    private String state(String couponName) {
        return text(row(content.listView, couponName), R.id.tv_coupon_state);
    }

    /** The retry text CusRelativeLayout shows over the list when a page fails. */
    private View retryView() {
        // Only content's direct children are searched, so the retry text must sit on the layout
        // itself and not inside the list.
        String retry = centre.getString(R.string.dialogutil_btn_retry);
        for (int i = 0; i < content.getChildCount(); i++) {
            View v = content.getChildAt(i);
            if (v instanceof TextView && ((TextView) v).getText().toString().contains(retry)) {
                return v;
            }
        }
        throw new AssertionError("no retry view");
    }

    /**
     * Feeds one gesture straight to the list: down at y 50, moves to 200 and then 400, and up at
     * 400, 150 ms in all. The list must treat this as a pull down.
     */
    private void pullDown(ListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
    }

    @Test
    public void packagesComeTwentyAPageWithMoreRefreshAndRetry() throws Exception {
        // The old value is kept so it can be restored. Port 9 makes the first page request fail,
        // which brings up the retry view.
        String api = System.getProperty("SERVER_API");
        System.setProperty("SERVER_API", "http://127.0.0.1:9");
        try {
            ClassGuideFragmentAty main = open(new Intent(), ClassGuideFragmentAty.class);
            UrlRouter.open(main, "exampleapp://couponCenter");
            centre = open(started(main, CouponCenterActivity.class), CouponCenterActivity.class);
            content = centre.findViewById(R.id.rel_parent);
            // The finally block restores the property before the retry. This holds even if the
            // wait times out, so the retry and later tests reach ApiServer again.
            waitFor(() -> retryView().getVisibility() == View.VISIBLE);
        } finally {
            if (api == null) {
                System.clearProperty("SERVER_API");
            } else {
                System.setProperty("SERVER_API", api);
            }
        }
        // A tap on retry loads the first page, which has 20 packages.
        tap(retryView());
        waitFor(() -> names(content.listView).size() == 20);
        List<String> page = names(content.listView);
        assertEquals("早教体验课", page.get(2));
        // This package is only on the second page, so it must not show yet.
        assertFalse(page.contains("满100减13"));

        // the footer row asks for the next page, which is appended
        ViewGroup footer = (ViewGroup) ((HeaderViewListAdapter) content.listView.getAdapter())
                .getView(content.listView.getAdapter().getCount() - 1, null, content.listView);
        // The footer's first child asks for the next page, which appends five rows: 20 + 5 = 25.
        tap(footer.getChildAt(0));
        waitFor(() -> names(content.listView).size() == 25);
        assertEquals("满100减11", names(content.listView).get(24));

        // a pull down reloads the first page in place of all that was shown
        JsonObject added = server.find("coupon_packages", "packageId", "1").deepCopy();
        added.addProperty("packageId", 24);
        added.addProperty("couponName", "新到的优惠券");
        server.table("coupon_packages").add(added);
        pullDown(content.listView);
        // The count falls back from 25 to 20, so the page-two rows are dropped, and the new
        // package comes first.
        waitFor(() -> names(content.listView).size() == 20);
        assertEquals("新到的优惠券", names(content.listView).get(0));
    }

    @Test
    public void receivingOpensTheNewCouponAndRowsLeadOn() throws Exception {
        openCentre();
        // Before the coupon is taken, the row offers to take it and shows the remaining count sent
        // by the server.
        assertEquals(centre.getString(R.string.take_coupon), state("水果店通用券"));
        assertEquals("剩余 420 张", text(row(content.listView, "水果店通用券"), R.id.tv_coupon_num));

        // Receiving must do four things: toast success, start the detail for package 21 and the
        // new coupon 8, store that coupon for user 1001 on the server, and turn the row into a
        // link to the detail with a taken label.
        tap(row(content.listView, "水果店通用券").findViewById(R.id.rel_item));
        waitFor(() -> centre.getString(R.string.coupon_get_sucess).equals(ShadowToast.getTextOfLatestToast()));
        Intent detail = started(centre, CouponDetailActivity.class);
        assertEquals("21", detail.getStringExtra("packageId"));
        assertEquals("8", detail.getStringExtra("couponId"));
        assertEquals("1001", server.find("user_coupons", "couponId", "8").get("openid").getAsString());
        assertEquals(centre.getString(R.string.coupon_detail), state("水果店通用券"));
        assertEquals(centre.getString(R.string.already_take_coupon), text(row(content.listView, "水果店通用券"), R.id.tv_coupon_num));

        // a package taken once opens that coupon; the title button opens my coupons
        tap(row(content.listView, "儿童摄影套餐立减100").findViewById(R.id.rel_item));
        // Package 22 already has coupon 1 for this user, so the tap opens that coupon instead of
        // taking another.
        detail = started(centre, CouponDetailActivity.class);
        assertEquals("22", detail.getStringExtra("packageId"));
        assertEquals("1", detail.getStringExtra("couponId"));
        // rightMostButton is the title bar button that CusRelativeLayout exposes.
        tap(content.rightMostButton);
        started(centre, MyCouponActivity.class);
    }

    @Test
    public void eachRefusalSetsItsRowAsItsErrcodeSays() throws Exception {
        openCentre();
        // what changed on the server since the list came
        server.find("coupon_packages", "packageId", "21").addProperty("totalReceivedNum", 500);
        // Package 23 is the one behind the row named 早教体验课, which is tapped next to get the ended
        // answer.
        server.find("coupon_packages", "packageId", "23").addProperty("expired", true);
        JsonObject mine = new JsonObject();
        mine.addProperty("couponId", 30);
        mine.addProperty("packageId", 14);
        mine.addProperty("openid", "1001");
        // The end time is a fixed moment far ahead, so the held coupon stays valid whatever day
        // the test runs.
        mine.addProperty("effectiveEndTime", 4102444800000L);
        server.table("user_coupons").add(mine);

        tap(row(content.listView, "水果店通用券").findViewById(R.id.rel_item));
        // Each toast is the server's own message. The row's new state follows the errcode: none
        // left, ended, or already taken.
        waitFor(() -> "优惠券已领完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(centre.getString(R.string.out_of_coupon), state("水果店通用券"));

        tap(row(content.listView, "早教体验课").findViewById(R.id.rel_item));
        waitFor(() -> "活动已结束".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(centre.getString(R.string.coupon_off_line), state("早教体验课"));

        tap(row(content.listView, "满100减24").findViewById(R.id.rel_item));
        waitFor(() -> "您已领取过该优惠券".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(centre.getString(R.string.coupon_detail), state("满100减24"));

        // a token the server no longer knows: errcode 10 without data, told with the app's own text
        SharedPrefs.putString("accesstoken", "old");
        // This refusal leaves the row's take state unchanged.
        tap(row(content.listView, "满100减23").findViewById(R.id.rel_item));
        waitFor(() -> centre.getString(R.string.social_oper_tip).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(centre.getString(R.string.take_coupon), state("满100减23"));
        // No refusal starts a screen.
        assertNull(Shadows.shadowOf(centre).getNextStartedActivity());
    }

    @Test
    public void signedOutTapAsksForSignIn() throws Exception {
        openCentre();
        // The flag is cleared after the list has loaded, so only the tap sees the user as signed
        // out. The test then checks that coupon 8 never reaches the server.
        SharedPrefs.putBoolean("hasLogin", false);
        tap(row(content.listView, "水果店通用券").findViewById(R.id.rel_item));
        started(centre, LoginActivity.class);
        assertNull(server.find("user_coupons", "couponId", "8"));
    }
}
