/*
 * Opens a post screen whose post has coupons, then drives the coupon entry, its result panel and
 * the links from it against the local ApiServer. Outcomes are checked in the server's user_coupons
 * and coupon_packages tables. setUp waits for the entry to appear and checks that its text is
 * formatted with 2. text reads a TextView of the post screen by id, and started takes the next
 * intent the screen started. One test receives two coupons in turn; the other covers being signed
 * out and a coupon already held.
 */
package com.ralvodor.module.discovery;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.activity.LoginActivity;
import com.ralvodor.module.coupon.activity.CouponCenterActivity;
import com.ralvodor.module.coupon.activity.CouponDetailActivity;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.module.discovery.Steps.waitFor;
import static org.junit.Assert.assertEquals;

/** The coupons of a post (CouponHelper, SocialCouponPresenter) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PostCouponTest {
    /**
     * Kept so the tests can read the coupon tables and add rows to them.
     */
    private ApiServer server;
    private TopicDetailActivity topic;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        Steps.signIn();
        topic = Robolectric.buildActivity(TopicDetailActivity.class, new Intent()
                .putExtra("post_id", "5f3a9c0100IN0001").putExtra("plate_id", "00IN0001")).setup().get();
        // The entry stays hidden until the post's coupons arrive from the server.
        waitFor(() -> topic.findViewById(R.id.topic_coupon_entry).getVisibility() == View.VISIBLE);
        assertEquals(topic.getString(R.string.topic_coupon_entry, 2), text(R.id.topic_coupon_entry));
    }

    private String text(int id) {
        return ((TextView) topic.findViewById(id)).getText().toString();
    }

    private Intent started() {
        return Shadows.shadowOf(topic).getNextStartedActivity();
    }

    @Test
    public void couponsAreReceivedOneByOneAndTheirTipsLeadToTheCentre() throws Exception {
        // The first tap receives package 601 and shows the success panel with the coupon's name
        // and provider.
        topic.findViewById(R.id.topic_coupon_entry).performClick();
        waitFor(() -> topic.findViewById(R.id.topic_coupon_panel).getVisibility() == View.VISIBLE);
        assertEquals(topic.getString(R.string.coupon_get_sucess), text(R.id.topic_coupon_title));
        assertEquals("绘本馆体验券", text(R.id.topic_coupon_name));
        assertEquals("小熊绘本馆", text(R.id.topic_coupon_provider));
        JsonObject coupon = server.find("user_coupons", "packageId", "601");
        // The received coupon is recorded for openid 1001, the parent signed in by Steps.signIn,
        // and the package's received count rises from 0 to 1.
        assertEquals("1001", coupon.get("openid").getAsString());
        assertEquals(1, server.find("coupon_packages", "packageId", "601").get("totalReceivedNum").getAsInt());

        // The detail link passes the package id and the couponId that the server assigned to this
        // receipt.
        topic.findViewById(R.id.topic_coupon_detail).performClick();
        Intent detail = started();
        assertEquals(CouponDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("601", detail.getStringExtra("packageId"));
        assertEquals(coupon.get("couponId").getAsString(), detail.getStringExtra("couponId"));

        // the second one is all gone (errcode 120000)
        topic.findViewById(R.id.topic_coupon_entry).performClick();
        waitFor(() -> text(R.id.topic_coupon_title).equals(topic.getString(R.string.coupon_receive_title1)));
        assertEquals("优惠券已领完", text(R.id.topic_coupon_text));
        // The panel's action then leads to the coupon centre, and the entry is hidden since no
        // coupon is left to receive.
        topic.findViewById(R.id.topic_coupon_action).performClick();
        assertEquals(CouponCenterActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(View.GONE, topic.findViewById(R.id.topic_coupon_entry).getVisibility());
        // No row is written for the package that ran out.
        assertEquals(null, server.find("user_coupons", "packageId", "602"));
    }

    @Test
    public void receivingNeedsSignInAndOnlyOnce() throws Exception {
        // Signed out, the tap starts the login screen and nothing is received.
        SharedPrefs.putBoolean("hasLogin", false);
        topic.findViewById(R.id.topic_coupon_entry).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(null, server.find("user_coupons", "packageId", "601"));

        // received meanwhile elsewhere: the server says so (errcode 120003)
        SharedPrefs.putBoolean("hasLogin", true);
        // Adds a receipt for 601 straight into the table, so the server answers that this parent
        // already holds it.
        JsonObject elsewhere = new JsonObject();
        elsewhere.addProperty("couponId", 7);
        elsewhere.addProperty("packageId", 601);
        elsewhere.addProperty("openid", "1001");
        server.table("user_coupons").add(elsewhere);
        topic.findViewById(R.id.topic_coupon_entry).performClick();
        waitFor(() -> topic.findViewById(R.id.topic_coupon_panel).getVisibility() == View.VISIBLE);
        // This answer shows the third failure title and the server's message.
        assertEquals(topic.getString(R.string.coupon_receive_title3), text(R.id.topic_coupon_title));
        assertEquals("您已领取过该优惠券", text(R.id.topic_coupon_text));
        // The count stays 0 because the receipt was added directly rather than received through
        // the server.
        assertEquals(0, server.find("coupon_packages", "packageId", "601").get("totalReceivedNum").getAsInt());
    }
}
