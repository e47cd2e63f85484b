/*
 * Opens a coupon's detail from its coupon centre row, as a parent does, and checks the fields
 * shown, the clipboard text and the web pages it opens. detailFromCentre taps the row and builds
 * the detail from the recorded intent. It then waits until the description equals the coupon name,
 * because the detail fills in from a later server answer. One test covers a held coupon, which has
 * a code and a password. The other covers a package not yet taken, which has only the package's
 * code.
 */
package com.ralvodor.module.coupon;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.module.coupon.activity.CouponCenterActivity;
import com.ralvodor.module.coupon.activity.CouponDetailActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

import static org.junit.Assert.assertEquals;

/** A coupon (CouponDetailActivity), opened from the coupon centre, against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CouponDetailActivityTest extends CouponTest {

    /** Opens the detail the centre's row of that coupon leads to, and waits for it to show. */
    private CouponDetailActivity detailFromCentre(String couponName) throws Exception {
        // Robolectric records the start without launching anything, so the started intent is read
        // and turned into a new activity.
        CouponCenterActivity centre = openCentreByLink();
        ListView list = ((CusRelativeLayout) centre.findViewById(R.id.rel_parent)).listView;
        tap(row(list, couponName).findViewById(R.id.rel_item));
        CouponDetailActivity detail = open(started(centre, CouponDetailActivity.class), CouponDetailActivity.class);
        // The wait ends only when the description equals the coupon name, which shows the detail's
        // own data has arrived.
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.coupon_desc).equals(couponName));
        return detail;
    }

    /**
     * Returns the text of the primary clip's first item. If nothing was copied, getPrimaryClip
     * fails.
     */
    private static String clipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return cm.getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void aReceivedCouponShowsItsCodeCopiesItAndOpensItsLinks() throws Exception {
        CouponDetailActivity detail = detailFromCentre("儿童摄影套餐立减100");
        View screen = detail.getWindow().getDecorView();
        assertEquals("小太阳摄影", text(screen, R.id.coupon_name));
        assertEquals("SUN2026", text(screen, R.id.tv_coupon_code_num));
        assertEquals("8866", text(screen, R.id.tv_coupon_code_pwd_num));
        assertEquals("2", text(screen, R.id.tv_coupon_done));
        assertEquals("每个家庭限用一次", text(screen, R.id.tv_coupon_rule_desc));

        tap(screen.findViewById(R.id.rel_coupon_code));
        // When a password exists, the code and the password are joined by two spaces, as in
        // SUN2026 and 8866.
        assertEquals("SUN2026  8866", clipboard(detail));
        assertEquals(detail.getString(R.string.coupon_copy), ShadowToast.getTextOfLatestToast());

        ListView links = screen.findViewById(R.id.listview);
        View second = null;
        // Rows come from the adapter rather than from the screen, and the last row with that title
        // wins. If no row matches, second stays null and the tap throws.
        for (int p = 0; p < links.getAdapter().getCount(); p++) {
            View v = links.getAdapter().getView(p, null, links);
            TextView title = v.findViewById(R.id.tv_title);
            if (title != null && title.getText().toString().equals("样片欣赏")) {
                second = v;
            }
        }
        tap(second.findViewById(R.id.rel_container));
        Intent web = started(detail, WebviewAct.class);
        // Links open the in-app web view, which receives the URL in the weburl extra.
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/files/gallery.html", web.getStringExtra("weburl"));

        // The background image opens a page of its own.
        tap(screen.findViewById(R.id.image_bg));
        web = started(detail, WebviewAct.class);
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/files/photo.html", web.getStringExtra("weburl"));
    }

    @Test
    public void aPackageNotTakenShowsAndCopiesThePackagesCode() throws Exception {
        CouponDetailActivity detail = detailFromCentre("亲子游泳体验券");
        View screen = detail.getWindow().getDecorView();
        assertEquals("SWIM-50", text(screen, R.id.tv_coupon_code_num));
        // A package not taken has no password, so its field is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tv_coupon_code_pwd_num).getVisibility());

        tap(screen.findViewById(R.id.rel_coupon_code));
        // Only the code is copied, and the toast uses a different string from the one for a held
        // coupon.
        assertEquals("SWIM-50", clipboard(detail));
        assertEquals(detail.getString(R.string.coupon_copy_code), ShadowToast.getTextOfLatestToast());
    }
}
