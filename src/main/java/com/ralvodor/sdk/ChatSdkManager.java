package com.ralvodor.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.util.ConfigUtil;

/**
 * Set-up of the chat service: its app key (manifest meta-data CHAT_APPKEY), the device's chat
 * store and the chat account in use on this device. Every chat message tells the app's pages
 * (ChatNewMessageEvent).
 */
public class ChatSdkManager {
    private static final ChatSdkManager INSTANCE = new ChatSdkManager();

    private Context appContext;
    private String appKey;
    private volatile String currentUser;

    public static ChatSdkManager getInstance() {
        return INSTANCE;
    }

    /** Reads the chat settings once; later calls do nothing. */
    public synchronized void init(Context context) {
        if (appContext != null || context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        String key = ConfigUtil.getMetaData(appContext, "CHAT_APPKEY");
        appKey = TextUtils.isEmpty(key) ? appContext.getPackageName() : key;
        EMChatManager.getInstance().init(appContext);
        EMChatManager.getInstance().registerEventListener(new EMChatManager.EMEventListener() {
            @Override
            public void onEvent(EMMessage message) {
                EventBus.post(new ChatNewMessageEvent());
            }
        });
    }

    public boolean isInitialized() {
        return appContext != null;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setCurrentUser(String user) {
        currentUser = user;
    }

    public String getCurrentUser() {
        return currentUser;
    }
}
