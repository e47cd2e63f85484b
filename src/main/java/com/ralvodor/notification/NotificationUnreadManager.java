package com.ralvodor.notification;

import base.app.util.SharedPrefs;

/**
 * Which notification lists hold something the parent has not looked at, by key. The state is
 * kept in the preferences ("notification_unread_" + key) where the arriving notifications leave
 * it, and lasts until the list is marked read.
 */
public class NotificationUnreadManager {
    private static final NotificationUnreadManager INSTANCE = new NotificationUnreadManager();
    private static final String PREFIX = "notification_unread_";

    public static NotificationUnreadManager getInstance() {
        return INSTANCE;
    }

    public boolean isUnread(String key) {
        return SharedPrefs.getBoolean(PREFIX + key, false);
    }

    /** Marks the list read; true when it was unread until now. */
    public boolean markRead(String key) {
        if (!isUnread(key)) {
            return false;
        }
        SharedPrefs.putBoolean(PREFIX + key, false);
        return true;
    }
}
