package com.ralvodor.chat;

import android.app.Application;
import android.content.Intent;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.igexin.sdk.PushManager;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.igexin.GexinIntentService;
import com.ralvodor.igexin.MessageDbCache;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import base.app.util.SharedPrefs;
import server.ApiServer;

import static org.junit.Assert.assertTrue;

/** A signed-in parent (chat account p1001) with the device's chat and message stores of this test's app. */
public abstract class ChatTestBase {
    protected Application app;
    protected ApiServer server;

    @Before
    public void signedIn() throws Exception {
        server = ApiServer.start();
        app = RuntimeEnvironment.getApplication();
        SharedPrefs.removeSharedPrefs(app);
        SharedPrefs.putBoolean("hasLogin", true);
        SharedPrefs.putString("openid", "1001");
        SharedPrefs.putString("accesstoken", "t1001");
        ChatLoginHelper.login(app, "p1001", "im1001");
        EMChatManager.getInstance().init(app);
        MessageDbCache.getInstance().init(app);
    }

    /** Steps the clock while answers from the stand-in and background work arrive in real time. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A message of the public account 18, 园所通知 (TYPE stands for the push's type). */
    protected static final String PUBLIC_MSG = "{\"type\":\"TYPE\",\"data\":{\"cid\":\"18\",\"type\":0,"
            + "\"name\":\"园所通知\",\"text\":\"放假安排\",\"createdatetime\":1700000000}}";

    /** Runs the push service for what was handed to it. */
    protected void runPushService() {
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedService()) != null; ) {
            if (GexinIntentService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildIntentService(GexinIntentService.class, started).create().handleIntent();
            }
        }
    }

    /** A push message as the push server hands it over; whether it was delivered. */
    protected boolean push(String type, String data, String customMsg) {
        String payload = "{\"aps\":{\"alert\":\"王老师回复了你\",\"data\":\"" + data + "\",\"time\":1700000000,\"notify\":1},"
                + "\"customMsg\":" + customMsg.replace("TYPE", type) + "}";
        boolean delivered = PushManager.getInstance().deliverMessage(app, "task", "m" + System.nanoTime(),
                payload.getBytes(StandardCharsets.UTF_8));
        runPushService();
        return delivered;
    }

    /** A text from the user, as the chat server hands it over. */
    protected static EMMessage receive(String from, String text) {
        EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        m.setFrom(from);
        m.addBody(new TextMessageBody(text));
        EMChatManager.getInstance().deliverMessage(m);
        return m;
    }

    /** A contact kept on the device (relation 1 a contact). */
    protected void keepContact(String memberId, String imid, String nick, int relation) {
        ChatUser user = new ChatUser();
        user.setUserId(memberId);
        user.setHuanxinId(imid);
        user.setNick(nick);
        user.setIsConttacts(relation);
        ChatLoginHelper.getChatUserDao(app).save(user);
    }
}
