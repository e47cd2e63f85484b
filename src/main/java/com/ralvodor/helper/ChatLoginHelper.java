package com.ralvodor.helper;

import android.content.Context;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.ralvodor.R;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.db.dao.ChatUserDao;
import com.ralvodor.report.CrashReporter;
import com.ralvodor.sdk.ChatSdkManager;
import com.ralvodor.util.ConfigUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import base.app.util.SharedPrefs;

/**
 * Signs the user in to the chat service with the chat account the server gave at sign-in. The
 * account is kept ("CHAT_HUANLIAO_USERNAME"/"CHAT_HUANLIAO_PASSWORD"), so the next start signs in
 * again by itself.
 */
public class ChatLoginHelper {
    public static final String KEY_USERNAME = "CHAT_HUANLIAO_USERNAME";
    public static final String KEY_PASSWORD = "CHAT_HUANLIAO_PASSWORD";

    public static volatile boolean sdkInitialized;

    private static ChatUserDao chatUserDao;
    private static String chatUserDaoAccount;
    private static Context chatUserDaoApp;

    /** Called once at start: sets up the chat service and signs in again with a kept account. */
    public static void init(Context context) {
        initSdk(context, true);
    }

    /**
     * Sets up the chat service. With autoLogin, a kept chat account is signed in right away.
     */
    public static synchronized void initSdk(Context context, boolean autoLogin) {
        if (context == null) {
            return;
        }
        if (!sdkInitialized) {
            ChatSdkManager.getInstance().init(context);
            sdkInitialized = true;
        }
        if (autoLogin && ChatSdkManager.getInstance().getCurrentUser() == null) {
            String user = SharedPrefs.getString(KEY_USERNAME, "");
            if (!TextUtils.isEmpty(user)) {
                ChatSdkManager.getInstance().setCurrentUser(user);
            }
        }
    }

    /** Signs in to the chat service and keeps the account. Empty accounts are ignored. */
    public static void login(Context context, String username, String password) {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            return;
        }
        if (!sdkInitialized) {
            initSdk(context, false);
        }
        SharedPrefs.putString(KEY_USERNAME, username);
        SharedPrefs.putString(KEY_PASSWORD, password);
        ChatSdkManager.getInstance().setCurrentUser(username);
    }

    public static boolean isLoggedIn(Context context) {
        return ChatSdkManager.getInstance().getCurrentUser() != null;
    }

    /** Signs out of the chat service and forgets the kept account. */
    public static void logout(Context context) {
        ChatSdkManager.getInstance().setCurrentUser(null);
        SharedPrefs.putString(KEY_USERNAME, "");
        SharedPrefs.putString(KEY_PASSWORD, "");
    }

    /** The chat contacts of the signed-in chat account; null when no chat account is signed in. */
    public static synchronized ChatUserDao getChatUserDao(Context context) {
        String user = ChatSdkManager.getInstance().getCurrentUser();
        if (context == null || TextUtils.isEmpty(user)) {
            return null;
        }
        Context app = context.getApplicationContext();
        if (chatUserDao == null || !user.equals(chatUserDaoAccount) || app != chatUserDaoApp) {
            chatUserDao = new ChatUserDao(app, user);
            chatUserDaoAccount = user;
            chatUserDaoApp = app;
        }
        return chatUserDao;
    }

    /** Reports a chat-related problem (code and message) to the crash reports. */
    public static void report(Context context, int code, String message) {
        CrashReporter.report(context, code, new Exception(message));
    }

    /**
     * The users of the device's conversations that hold messages, as the contact store knows them
     * (a user it does not know carries the chat account only, member id "", the family account
     * its member id, which the messages tab opens as the family messages).
     */
    public static List<ChatUser> getRecentUsers(Context context) {
        List<ChatUser> users = new ArrayList<>();
        ChatUserDao dao = getChatUserDao(context);
        for (String imid : EMChatManager.getInstance().getAllConversations().keySet()) {
            ChatUser user = dao == null ? null : dao.findByImid(imid);
            if (user == null) {
                user = new ChatUser();
                user.setUserId(imid.equals(context.getString(R.string.chat_family_imid)) ? context.getString(R.string.chat_family_memberid) : "");
                user.setHuanxinId(imid);
            }
            users.add(user);
        }
        return users;
    }

    /**
     * Gives the users the store does not know a name: customer service's, the family account's,
     * else the chat account.
     */
    public static void prepareUsers(List<ChatUser> users) {
        Context app = ConfigUtil.getAppContext();
        for (ChatUser user : users) {
            if (user != null && TextUtils.isEmpty(user.getNick())) {
                String imid = user.getHuanxinId();
                user.setNick(KefuHelper.getInstance().isKefu(imid) ? app.getString(R.string.chat_kefu_name)
                        : app.getString(R.string.chat_family_imid).equals(imid) ? app.getString(R.string.chat_family) : imid);
            }
        }
    }

    /** The app's own chat accounts (notices, family messages, customer service): not blocked, not deleted. */
    public static boolean isSystemAccount(String imid) {
        return !TextUtils.isEmpty(imid) && Arrays.asList(ConfigUtil.getAppContext().getResources()
                .getStringArray(R.array.chat_system_imids)).contains(imid);
    }

    /** The system accounts and customer service. */
    public static boolean isAdmin(String imid) {
        return isSystemAccount(imid) || KefuHelper.getInstance().isKefu(imid);
    }

    /** The family messages are those of the family account's conversation. */
    public static void clearFamilyMessages(String imid) {
        EMChatManager.getInstance().clearConversation(imid);
    }

    /** The people chatted with lately, for the top of the contact list (system accounts left out). */
    public static List<ChatUser> getTopContacts(Context context) {
        List<ChatUser> top = new ArrayList<>();
        for (ChatUser user : getRecentUsers(context)) {
            if (!isAdmin(user.getHuanxinId())) {
                top.add(user);
            }
        }
        prepareUsers(top);
        return top;
    }

    /** Newest conversation first. */
    public static void sortContacts(List<ChatUser> users) {
        Collections.sort(users, new Comparator<ChatUser>() {
            @Override
            public int compare(ChatUser a, ChatUser b) {
                return Long.compare(time(b.getLastMessage()), time(a.getLastMessage()));
            }
        });
    }

    private static long time(EMMessage message) {
        return message == null ? 0 : message.getMsgTime();
    }

    /** A row for each class the user has joined, opening its members. */
    public static List<ChatUser> getGroupContacts() {
        List<ChatUser> groups = new ArrayList<>();
        for (CheckinClassBean bean : MapConfig.checkinClassList) {
            ChatUser group = new ChatUser();
            group.setNick(bean.classname);
            group.setClass(bean.classid, bean.classname);
            groups.add(group);
        }
        return groups;
    }

    /** The people chatted with whose name or chat account holds the text. */
    public static List<ChatUser> searchUsers(String text) {
        List<ChatUser> found = new ArrayList<>();
        for (ChatUser user : getTopContacts(ConfigUtil.getAppContext())) {
            if (user.getNick().contains(text) || user.getHuanxinId().contains(text)) {
                found.add(user);
            }
        }
        return found;
    }
}
