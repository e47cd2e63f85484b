// Stand-in for the chat SDK's EMConversation: the messages exchanged with one user, oldest first,
// as EMChatManager keeps them on the device.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String userName;
    final List<EMMessage> messages = new ArrayList<>();

    EMConversation(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }

    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages);
    }

    /** The newest message, or null when there is none. */
    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : messages) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    /** Marks every message of the conversation read, on the device too. */
    public void markAllMessagesAsRead() {
        synchronized (this) {
            for (EMMessage message : messages) {
                message.unread = false;
            }
        }
        EMChatManager.getInstance().markRead(userName);
    }
}
