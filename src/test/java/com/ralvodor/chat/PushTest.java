/*
 * Tests push handling. The base class's push(type, key, payload) hands a message to the push
 * service and returns whether it was taken. Accepted class pushes are stored in MessageDbCache and
 * posted as notification 9, whose content intent decides where a tap goes. The notify settings,
 * PushHelper's on and off switch and the sign-in state decide whether anything is stored or shown.
 * A logout push is seen as a LogoutEvent on the EventBus.
 */
package com.ralvodor.chat;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ralvodor.activity.ClassChatDetailActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.LogoutEvent;
import com.ralvodor.igexin.MessageDbCache;
import com.ralvodor.igexin.PushHelper;
import com.ralvodor.login.LoginHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import base.app.util.SharedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Push messages: handed to GexinIntentService as the push server would, stored, notified, routed. */
@RunWith(RobolectricTestRunner.class)
public class PushTest extends ChatTestBase {

    /**
     * A class reply: inner type 1, a creation time in seconds, and a data object with timelineid
     * "501", the content and the sender's nick. The same payload is sent under different keys
     * (…|501, …|502, …|503), and each key counts as its own message.
     */
    private static final String CLASS_MSG = "{\"type\":\"TYPE\",\"data\":{\"type\":1,\"createdatetime\":1700000000,"
            + "\"data\":{\"timelineid\":\"501\",\"content\":\"好的\",\"nick\":\"王老师\"}}}";

    private ShadowNotificationManager notifications() {
        // The shadow records every notification posted through the system NotificationManager.
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private Intent tapped() {
        // Each test reads notification id 9 and takes the intent saved in its PendingIntent, which
        // is what a tap would start.
        Notification n = notifications().getNotification(9);
        return Shadows.shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void aClassPushIsStoredNotifiedAndItsTapOpensThePost() throws Exception {
        PushHelper.register(app);
        runPushService();
        // Registering and running the push service saves a device id in SharedPrefs, and the test
        // waits for it.
        waitFor(() -> !SharedPrefs.getString("deviceid", "").isEmpty());
        assertTrue(LoginHelper.isLoggedIn()); // sending the device id keeps the sign-in

        assertTrue(push("class", "10|c1|501", CLASS_MSG));
        waitFor(() -> MessageDbCache.getInstance().countUnreadClassMessages("1001") == 1);
        assertEquals("好的", MessageDbCache.getInstance().getLatestClassMessage("1001").content);
        Intent open = tapped();
        assertEquals(ClassChatDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("501", ((CheckinClassBean) open.getParcelableExtra("classInfo")).timelineid);
        // The notification text is the sender's nick followed by a fixed phrase.
        assertEquals("王老师回复了你", Shadows.shadowOf(notifications().getNotification(9)).getContentText());
    }

    @Test
    public void theNotifySettingsAndThePushSwitchDecide() throws Exception {
        PushHelper.register(app);
        // With the "comment" notify setting off, the push is still stored (next wait) but no
        // notification is posted.
        app.getSharedPreferences("notify_settings", Context.MODE_PRIVATE).edit().putBoolean("comment", false).commit();
        push("class", "10|c1|501", CLASS_MSG);
        waitFor(() -> MessageDbCache.getInstance().countUnreadClassMessages("1001") == 1);
        assertEquals(0, notifications().size());

        PushHelper.turnOff(app);
        // While push is turned off, a push is refused and not stored, so the count below reaches 2
        // from "501" and "503" only.
        assertFalse(push("class", "10|c1|502", CLASS_MSG));
        PushHelper.turnOn(app);
        assertTrue(push("class", "10|c1|503", CLASS_MSG));
        waitFor(() -> MessageDbCache.getInstance().countUnreadClassMessages("1001") == 2);
    }

    @Test
    public void aPushTapGoesWhereItsTypeSays() throws Exception {
        PushHelper.register(app);
        push("public", "1|18", PUBLIC_MSG);
        // A public-account push opens the main screen on the "ChatHome" tab.
        assertEquals("ChatHome", tapped().getStringExtra("Class"));
        waitFor(() -> MessageDbCache.getInstance().countUnreadPublicMessagesByCid("1001", "18") == 1);

        push("notify", "0|x", "{\"type\":\"TYPE\"}");
        // A plain notify push opens the main screen on the "ClassHome" tab.
        assertEquals("ClassHome", tapped().getStringExtra("Class"));

        push("link", "105|x", "{\"type\":\"TYPE\",\"url\":\"http://127.0.0.1/activity.html\"}");
        // A link push opens a web page at its "url".
        assertEquals("http://127.0.0.1/activity.html", tapped().getStringExtra("weburl"));

        final List<Object> events = new ArrayList<>();
        // The listener's public onEvent(LogoutEvent) collects the event posted for a logout push.
        Object listener = new Object() {
            public void onEvent(LogoutEvent e) {
                events.add(e);
            }
        };
        EventBus.register(listener);
        push("logout", "104|x", "{\"type\":\"TYPE\"}");
        EventBus.unregister(listener);
        // Exactly one LogoutEvent is posted for one logout push.
        assertEquals(1, events.size());

        // Marks the user as signed out and clears notification 9 left from earlier pushes, so the
        // null check below reflects only this push.
        SharedPrefs.putBoolean("hasLogin", false);
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        push("class", "10|c1|501", CLASS_MSG);
        assertNull(notifications().getNotification(9)); // signed out: no push is shown
    }
}
