/*
 * Exercises the points screens and the lost-child alert list opened from Me tab rows, each test
 * signed in as 1001 against a freshly started ApiServer. Screens are reached by building the
 * activity from FamilyTest.meRow's intent, then building deeper screens from whatever Intent a
 * click started. openPoints waits for the balance to read 120, so later assertions see loaded
 * account data. rows unwraps the HeaderViewListAdapter that list headers and footers add, so row
 * counts exclude them.
 */
package com.ralvodor.activity;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.v3.MyBeiMiaoAty;
import com.ralvodor.activity.v3.MyBeiMiaoTaskLogsAty;
import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.module.creditmall.CreditMallActivity;
import com.ralvodor.util.DateUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static com.ralvodor.activity.FamilyTest.meRow;
import static com.ralvodor.activity.LoginActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

/** Points from the Me tab (balance, today's tasks, history, help, credit mall, update) and lost-child alerts. */
@RunWith(RobolectricTestRunner.class)
public class PointsAndAlertsTest {
    /**
     * The exact weburl extras expected from the help icon and the credit entrance.
     */
    private static final String HELP = "http://127.0.0.1:8080/files/beimiao_help.html";
    private static final String MALL = "http://127.0.0.1:8080/files/credit_mall.html";
    private Application app;
    private ApiServer server;

    @Before
    public void signedIn() throws Exception {
        server = ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        // Wipes earlier preferences, then stores only the session keys; no role is set and no chat
        // login is made.
        SharedPrefs.removeSharedPrefs(app);
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", "1001");
        SharedPrefs.putString("accesstoken", "t1001");
    }

    private MyBeiMiaoAty openPoints() throws Exception {
        MyBeiMiaoAty points = Robolectric.buildActivity(MyBeiMiaoAty.class, meRow(R.id.userhome_my_beimiao)).setup().get();
        // The balance is filled only after the account request returns.
        waitFor(() -> "120".equals(text(points, R.id.tv_beimiao_amount_value)));
        return points;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static ListAdapter rows(ListView list) {
        // The cast requires the list to wrap its adapter for a header or footer; getWrappedAdapter
        // then yields only the data rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static MyBeiMiaoTaskLogsAty open(MyBeiMiaoAty points, int id) {
        points.findViewById(id).performClick();
        // The tasks view and the history view both open MyBeiMiaoTaskLogsAty; what it lists
        // depends on the intent the clicked view started.
        return Robolectric.buildActivity(MyBeiMiaoTaskLogsAty.class, Shadows.shadowOf(points).getNextStartedActivity())
                .setup().get();
    }

    private static void touch(ListView list, int action, float y) {
        // The arguments are downTime, eventTime, action, x, y and metaState. x stays at 10 and
        // only y changes between calls.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
        list.onTouchEvent(event);
        // Returns the event to MotionEvent's pool once the list has handled it.
        event.recycle();
    }

    @Test
    public void balanceTodaysTasksAndTheHistoryPageByPage() throws Exception {
        MyBeiMiaoAty points = openPoints();
        // Today's gain of 5 is shown beside the 120 balance.
        assertEquals("今日+5", text(points, R.id.tv_beimiao_amount_add));

        MyBeiMiaoTaskLogsAty tasks = open(points, R.id.tv_beimiao_amount_add);
        ListView taskList = tasks.findViewById(R.id.lv_beimiao);
        // Today's tasks load as two rows, the first of them completed.
        waitFor(() -> rows(taskList).getCount() == 2);
        View first = rows(taskList).getView(0, null, taskList);
        assertEquals("发布一条班级动态", ((TextView) first.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("已完成", ((TextView) first.findViewById(R.id.tv_time)).getText().toString());

        MyBeiMiaoTaskLogsAty history = open(points, R.id.tv_beimiao_amount);
        ListView list = history.findViewById(R.id.lv_beimiao);
        // The first history page holds 20 entries, newest first.
        waitFor(() -> rows(list).getCount() == 20);
        View newest = rows(list).getView(0, null, list);
        assertEquals("+2", ((TextView) newest.findViewById(R.id.tv_content)).getText().toString());
        // the footer loads the next page, the last five
        ListAdapter all = list.getAdapter();
        ((ViewGroup) all.getView(all.getCount() - 1, null, list)).getChildAt(0).performClick();
        waitFor(() -> rows(list).getCount() == 25);
        // back at the top, pulling the list down starts again from the first page
        list.setSelection(0);
        // Touch handling needs real bounds, so the list is measured and laid out at 1080x1800
        // before the drag.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1800);
        // Down at y 100 and a move to 1500 is a 1400-pixel pull down from the top. After release,
        // the list reloads back to the first page's 20 rows.
        touch(list, MotionEvent.ACTION_DOWN, 100);
        touch(list, MotionEvent.ACTION_MOVE, 1500);
        touch(list, MotionEvent.ACTION_UP, 1500);
        waitFor(() -> rows(list).getCount() == 20);
    }

    @Test
    public void helpPageAndCreditMallOpen() throws Exception {
        MyBeiMiaoAty points = openPoints();
        points.findViewById(R.id.tv_icon_help).performClick();
        Intent help = Shadows.shadowOf(points).getNextStartedActivity();
        // The help icon and the credit entrance each start their own screen with the page URL in
        // weburl.
        assertEquals(WebviewAct.class.getName(), help.getComponent().getClassName());
        assertEquals(HELP, help.getStringExtra("weburl"));
        points.findViewById(R.id.layout_credit_entrance).performClick();
        Intent mall = Shadows.shadowOf(points).getNextStartedActivity();
        assertEquals(CreditMallActivity.class.getName(), mall.getComponent().getClassName());
        assertEquals(MALL, mall.getStringExtra("weburl"));
    }

    @Test
    public void anOpenMallLooksForTheVersionThatHasIt() throws Exception {
        MyBeiMiaoAty points = openPoints();
        points.findViewById(R.id.tv_integral_mall_state).performClick();
        // With the mall open, tapping the mall state shows a dialog whose right button reads as
        // the update label.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        View update = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right_btn);
        assertEquals(points.getString(R.string.family_update), ((TextView) update).getText().toString());
        // Confirming starts ACTION_VIEW on the apk URL served by the local server.
        update.performClick();
        Intent download = Shadows.shadowOf(points).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:" + ApiServer.PORT + "/files/app.apk", download.getDataString());
    }

    @Test
    public void aMallNotOpenYetSaysWhy() throws Exception {
        // The server's reward_accounts row is edited before the screen opens. With mall_status -1
        // and a note, the same tap shows the note as a toast instead of offering an update.
        server.find("reward_accounts", "openid", "1001").addProperty("mall_status", -1);
        server.find("reward_accounts", "openid", "1001").addProperty("mall_note", "积分商城即将开放");
        MyBeiMiaoAty points = openPoints();
        points.findViewById(R.id.tv_integral_mall_state).performClick();
        assertEquals("积分商城即将开放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theWarningPlanRowListsTheUsersOwnLostChildAlerts() throws Exception {
        // The warning plan row on the Me tab opens the alert history.
        MyHelpHistoryActiivity screen = Robolectric.buildActivity(MyHelpHistoryActiivity.class,
                meRow(R.id.userhome_warningplan)).setup().get();
        ListView list = screen.findViewById(R.id.lv_clues);
        assertEquals(1, rows(list).getCount());
        View alert = rows(list).getView(0, null, list);
        assertEquals("乐乐", ((TextView) alert.findViewById(R.id.baby_name)).getText().toString());
        // The phone line joins the number and the contact's title in parentheses, separated by
        // four spaces.
        assertEquals("13800138000    (乐乐妈妈)", ((TextView) alert.findViewById(R.id.phone_number)).getText().toString());
        // The expected text is built with DateUtil.formatDate on the same timestamp, so it follows
        // the app's own date format and time zone.
        assertEquals("于" + DateUtil.formatDate(1500000000000L) + "在人民公园附近走失",
                ((TextView) alert.findViewById(R.id.lose_position)).getText().toString());
    }
}
