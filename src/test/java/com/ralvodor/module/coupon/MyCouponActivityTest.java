/*
 * Drives My coupons, opened from the Me tab's coupon row, and checks its three lists: course,
 * valid and expired. It also covers exchanging codes, the deadline text on valid rows and the
 * signed-out path. openFromMeTab opens the main screen on the user tab, taps the row, builds the
 * started screen and taps the expired tab before finding the lists. Tests that change server rows
 * do so before opening, because the lists load as the screen opens. The receive test opens the
 * centre on top and expects the valid list below it to update.
 */
package com.ralvodor.module.coupon;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvodor.R;
import com.ralvodor.activity.LoginActivity;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.common.AppConstants;
import com.ralvodor.module.coupon.activity.CouponCenterActivity;
import com.ralvodor.module.coupon.activity.CouponDetailActivity;
import com.ralvodor.module.coupon.activity.MyCouponActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import base.app.util.SharedPrefs;

import static org.junit.Assert.assertEquals;

/** My coupons (MyCouponActivity), opened from the Me tab's coupon row, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyCouponActivityTest extends CouponTest {
    /**
     * Set by openFromMeTab. The names and row helpers read course, valid and expired after
     * waitFor.
     */
    private MyCouponActivity mine;
    private ListView course;
    private ListView valid;
    private ListView expired;

    private void openFromMeTab() {
        // The tab extra opens the main screen on the user tab, where the coupon row is.
        Intent intent = new Intent().putExtra(AppConstants.CLASS_TAB_NAME, AppConstants.USER_HOME_TAB_NAME);
        ClassGuideFragmentAty main = open(intent, ClassGuideFragmentAty.class);
        tap(main.findViewById(R.id.userhome_my_coupon));
        mine = open(started(main, MyCouponActivity.class), MyCouponActivity.class);
        tap(mine.findViewById(R.id.rel_tab_expired));
        course = mine.findViewById(R.id.lv_weike_coupon);
        valid = mine.findViewById(R.id.lv_unexpired_coupon);
        expired = mine.findViewById(R.id.lv_expired_coupon);
    }

    /**
     * Fills the code field and taps exchange. Any checks and the server call happen in the
     * screen's click handling.
     */
    private void exchange(String code) {
        ((EditText) mine.findViewById(R.id.edit_exchange_code)).setText(code);
        tap(mine.findViewById(R.id.btn_exchange));
    }

    @Test
    public void listsExchangeAndRowsLeadOn() throws Exception {
        openFromMeTab();
        waitFor(() -> names(course).size() == 2 && names(valid).size() == 3 && names(expired).size() == 2);
        assertEquals(Arrays.asList("亲子阅读微课", "宝宝睡眠微课"), names(course));
        assertEquals(Arrays.asList("儿童摄影套餐立减100", "满100减26", "童鞋满200减50"), names(valid));
        assertEquals(Arrays.asList("绘本年卡8折", "满100减27"), names(expired));

        // A good code puts its course coupon at the top of the list, clears the field and binds
        // the code to user 1001 on the server.
        exchange("6100000000000003");
        waitFor(() -> names(course).size() == 3);
        assertEquals("幼小衔接微课", names(course).get(0));
        assertEquals("", ((EditText) mine.findViewById(R.id.edit_exchange_code)).getText().toString());
        assertEquals("1001", server.find("cdkeys", "cdkey", "6100000000000003").get("openid").getAsString());

        // Package 22 with coupon 1 is the same held coupon the centre opens.
        tap(row(valid, "儿童摄影套餐立减100").findViewById(R.id.rel_item));
        Intent detail = started(mine, CouponDetailActivity.class);
        assertEquals("22", detail.getStringExtra("packageId"));
        assertEquals("1", detail.getStringExtra("couponId"));
        tap(mine.findViewById(R.id.tv_coupon_center));
        started(mine, CouponCenterActivity.class);
    }

    @Test
    public void exchangeCodeMustBeSixteenDigitsTheServerKnows() throws Exception {
        openFromMeTab();
        waitFor(() -> names(course).size() == 2);
        // These toasts are checked at once with no waiting. The codes are refused before any
        // request: empty, 15 digits, or a letter among 16 characters.
        exchange("");
        assertEquals(mine.getString(R.string.exchange_coupon_hint_text), ShadowToast.getTextOfLatestToast());
        exchange("610000000000003");
        assertEquals(mine.getString(R.string.exchange_coupon_code_invalid), ShadowToast.getTextOfLatestToast());
        exchange("61000000000000a3");
        assertEquals(mine.getString(R.string.exchange_coupon_code_invalid), ShadowToast.getTextOfLatestToast());
        // Well-formed codes go to the server. An unknown code and a used code each get the
        // server's own message, and the course list stays at 2.
        exchange("6199999999999999");
        waitFor(() -> "兑换码不存在".equals(ShadowToast.getTextOfLatestToast()));
        exchange("6100000000000004");
        waitFor(() -> "兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, names(course).size());
    }

    @Test
    public void aCouponReceivedInTheCentreJoinsTheValidList() throws Exception {
        openFromMeTab();
        waitFor(() -> names(valid).size() == 3);
        // The centre opens on top of My coupons. The test never reloads the list below, yet its
        // valid list must grow from 3 to 4.
        CouponCenterActivity centre = openCentreByLink();
        tap(row(((CusRelativeLayout) centre.findViewById(R.id.rel_parent)).listView, "水果店通用券").findViewById(R.id.rel_item));
        waitFor(() -> names(valid).contains("水果店通用券"));
        assertEquals(4, names(valid).size());
    }

    @Test
    public void validCouponsEndingTodayOrTomorrowSaySo() throws Exception {
        // Three end times are set before opening: 23:59:59 today, 36 hours from now, and three
        // days ahead.
        long now = System.currentTimeMillis();
        // 3 × 24 × 3600 × 1000 = 259,200,000 ms. The L suffix makes the product a long.
        long later = now + 3 * 24 * 3600 * 1000L;
        Calendar endOfToday = Calendar.getInstance();
        endOfToday.set(Calendar.HOUR_OF_DAY, 23);
        endOfToday.set(Calendar.MINUTE, 59);
        endOfToday.set(Calendar.SECOND, 59);
        server.find("user_coupons", "couponId", "1").addProperty("effectiveEndTime", endOfToday.getTimeInMillis());
        server.find("user_coupons", "couponId", "2").addProperty("effectiveEndTime", now + 36 * 3600 * 1000L);
        server.find("user_coupons", "couponId", "6").addProperty("effectiveEndTime", later);
        openFromMeTab();
        waitFor(() -> names(valid).size() == 3);
        // The two nearer ends each get their own tip string. The later one shows its date,
        // formatted yyyy.MM.dd, inside coupon_deadline.
        assertEquals(mine.getString(R.string.coupon_deadline_tip1), text(row(valid, "儿童摄影套餐立减100"), R.id.tv_expiration_date));
        assertEquals(mine.getString(R.string.coupon_deadline_tip), text(row(valid, "满100减26"), R.id.tv_expiration_date));
        assertEquals(mine.getString(R.string.coupon_deadline, new SimpleDateFormat("yyyy.MM.dd").format(new Date(later))),
                text(row(valid, "童鞋满200减50"), R.id.tv_expiration_date));
    }

    @Test
    public void signedOutParentIsAskedToSignIn() throws Exception {
        // Both the flag and the token are cleared before opening, so the screen loads signed out.
        // The valid list then shows its empty view and sign-in starts.
        SharedPrefs.putBoolean("hasLogin", false);
        SharedPrefs.putString("accesstoken", "");
        openFromMeTab();
        waitFor(() -> mine.findViewById(R.id.rel_unexpired_empty).isShown());
        started(mine, LoginActivity.class);
    }
}
