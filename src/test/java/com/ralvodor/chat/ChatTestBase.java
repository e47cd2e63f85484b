package com.ralvodor.chat;

import android.app.Application;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.igexin.MessageDbCache;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
