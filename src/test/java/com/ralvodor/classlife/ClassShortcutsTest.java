/*
 * Opens MoreActivity for the class in view with a hand-built list of shortcut rows, then checks
 * each row's tap: which screen starts and which extras carry the class, checkin or web address. It
 * follows the members screen's list and then the leave-class action. After leaving, the server no
 * longer has checkin 11 and the current class becomes 602. ClassLifePresenter.currentClass is the
 * shared state that both the intent and the last check read.
 */
package com.ralvodor.classlife;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.ralvodor.R;
import com.ralvodor.activity.ChatClassContactAty;
import com.ralvodor.activity.ClassChatListActivity;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.activity.MoreActivity;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.module.habit.activity.MyLessonActivity;
import com.ralvodor.v3.present.ClassLifePresenter;
import com.ralvodor.v3.present.LifeManageItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;


import static com.ralvodor.classlife.ClassKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The class's shortcuts (MoreActivity with ClassToolbarCard), opened for the class in view. */
@RunWith(RobolectricTestRunner.class)
public class ClassShortcutsTest extends ClassKit.SignedIn {
    /** The rows the home timeline's "more" hands over, for the class's feed settings. */
    private static Intent moreIntent(ClassGuideFragmentAty main, String watchurl, String ckUrl) {
        // Rows in order: watch, shown only when watchurl is neither null nor empty; attendance,
        // always shown; notice; habit; and the weekly menu as item type 1 carrying ckUrl.
        ArrayList<LifeManageItem> buttons = new ArrayList<>();
        buttons.add(new LifeManageItem().setItemId(R.string.btn_watch_baby).setVisible(!TextUtils.isEmpty(watchurl)).setPlateUrl(watchurl));
        buttons.add(new LifeManageItem().setItemId(R.string.btn_attendance).setVisible(true));
        buttons.add(new LifeManageItem().setItemId(R.string.btn_notice));
        buttons.add(new LifeManageItem().setItemId(R.string.btn_habit));
        buttons.add(new LifeManageItem().setPlateUrl(ckUrl).setItemId(R.string.btn_weekly_shipu).setItemType(1));
        // The class handed over is ClassLifePresenter.currentClass, which the class tab has set by
        // the time its first page is loaded.
        return new Intent(main, MoreActivity.class)
                .putExtra("CheckinClassBean", ClassLifePresenter.currentClass)
                .putExtra("moreButtons", buttons);
    }

    @Test
    public void eachShortcutOpensItsPage() throws Exception {
        ClassGuideFragmentAty main = classTab();
        waitFor(() -> posts(main).size() == 10);
        MoreActivity more = open(MoreActivity.class, moreIntent(main,
                "http://127.0.0.1:8080/watch/601", "http://127.0.0.1:8080/check/601"));
        View root = more.findViewById(R.id.more_toolbar);

        assertTrue(clickText(root, more.getString(R.string.btn_notice)));
        Intent notices = started(more);
        assertEquals(ClassChatListActivity.class.getName(), notices.getComponent().getClassName());
        // Notices open the class chat list with style 2 and the checkin as classInfo.
        assertEquals(2, notices.getIntExtra("style", 0));
        assertEquals("11", ((CheckinClassBean) notices.getParcelableExtra("classInfo")).checkinid);

        assertTrue(clickText(root, more.getString(R.string.btn_habit)));
        Intent habit = started(more);
        assertEquals(MyLessonActivity.class.getName(), habit.getComponent().getClassName());
        // The habit page receives checkin 11 under the extra "babyid".
        assertEquals("11", habit.getStringExtra("babyid"));

        assertTrue(clickText(root, more.getString(R.string.btn_weekly_shipu)));
        // The weekly menu and watch rows open the addresses given in their rows, unchanged.
        assertEquals("http://127.0.0.1:8080/check/601", started(more).getStringExtra("weburl"));
        assertTrue(clickText(root, more.getString(R.string.btn_watch_baby)));
        assertEquals("http://127.0.0.1:8080/watch/601", started(more).getStringExtra("weburl"));
        assertTrue(clickText(root, more.getString(R.string.btn_attendance)));
        // The attendance row has no address of its own; the one opened is daka.html on the server,
        // with clientid, openid and accesstoken query values.
        assertEquals("http://127.0.0.1:8080/files/daka.html?clientid=1&openid=1001&accesstoken=t1001", started(more).getStringExtra("weburl"));

        assertTrue(clickText(root, more.getString(R.string.classchat_contact)));
        Intent members = started(more);
        // The members row opens the contacts screen for class 601.
        assertEquals(ChatClassContactAty.class.getName(), members.getComponent().getClassName());
        assertEquals("601", members.getStringExtra("classid"));
        // the class's members besides the user: the teacher first
        ListView memberList = open(ChatClassContactAty.class, members).findViewById(R.id.lv_contacts);
        // The class has two members besides the user.
        waitFor(() -> memberList.getCount() == 2);
        assertEquals("王老师", ((ChatUser) memberList.getItemAtPosition(0)).getNick());
        assertTrue(clickText(root, more.getString(R.string.pop_kecheng)));
        // The pop_kecheng row opens a screen with style 3.
        assertEquals(3, started(more).getIntExtra("style", 0));

        // leaving the class asks first, then the class tab shows the other class
        assertTrue(clickText(root, more.getString(R.string.classlogout)));
        // Leaving asks first; btn_sure confirms it.
        clickInDialog(R.string.btn_sure);
        waitFor(more::isFinishing);
        // Leaving deletes checkin 11 on the server, and the tab then moves to class 602.
        assertNull(server.find("class_checkins", "checkinid", "11"));
        waitFor(() -> ClassLifePresenter.currentClass != null && "602".equals(ClassLifePresenter.currentClass.classid));
    }
}
