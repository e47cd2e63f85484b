package com.ralvodor.bean;

/**
 * A fixed row of the messages tab: the class (itemType 1) or community (2) messages, or a public
 * account (3, cid) with its newest text, time (ms), unread count, and icon (resource or photo).
 */
public class ChatItemBean extends ChatUser {
    public int itemType;
    public String itemName;
    public int itemIconRes;
    public String itemMsg;
    public long itemTime;
    public int itemUnread;
    public int cid;
    public String photo;

    public boolean isPublic() {
        return itemType == 3;
    }

    // Rows are told apart by identity: ChatUser's equality is by chat account, which rows lack.
    @Override
    public boolean equals(Object o) {
        return this == o;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
