package com.ralvodor.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.common.AppConstants;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.igexin.MessageDbCache;

import base.app.util.SharedPrefs;

/**
 * Keeps the message box count (unread class and community messages of the signed-in user) in the
 * preferences up to date whenever new messages arrive.
 */
public class MessageManager {
    private static final MessageManager INSTANCE = new MessageManager();
    private Context appContext;

    public static MessageManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (appContext != null || context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        MessageDbCache.getInstance().init(appContext);
        EventBus.register(this);
    }

    public void onEventBackgroundThread(ChatNewMessageEvent event) {
        refreshCount();
    }

    /** Counts the unread messages again and stores the count; returns it. */
    public int refreshCount() {
        String openId = SharedPrefs.getString("openid", "");
        if (TextUtils.isEmpty(openId)) {
            return 0;
        }
        MessageDbCache cache = MessageDbCache.getInstance();
        int count = cache.countUnreadClassMessages(openId) + cache.countUnreadCommunityMessages(openId);
        SharedPrefs.putInt(AppConstants.MESSAGE_BOX_COUNT_KEY, count);
        return count;
    }
}
