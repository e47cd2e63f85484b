package com.ralvodor.helper;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.db.dao.ChatUserDao;
import com.ralvodor.report.CrashReporter;
import com.ralvodor.sdk.ChatSdkManager;
import com.ralvodor.util.ConfigUtil;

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

    /** Whether imid is the app's own chat account (customer service), which cannot be blocked. */
    public static boolean isSystemAccount(String imid) {
        Context app = ConfigUtil.getAppContext();
        String kefu = ConfigUtil.getMetaData(app, "KEFU_IMID");
        return !TextUtils.isEmpty(imid) && imid.equals(TextUtils.isEmpty(kefu) ? app.getString(R.string.h3_kefu_imid) : kefu);
    }

    /** Reports a chat-related problem (code and message) to the crash reports. */
    public static void report(Context context, int code, String message) {
        CrashReporter.report(context, code, new Exception(message));
    }
}
