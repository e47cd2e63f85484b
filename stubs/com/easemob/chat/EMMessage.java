// Stand-in for the chat SDK's EMMessage: one chat message (type, body, receiver, time and whether
// it is unread), kept on the device by EMChatManager.
package com.easemob.chat;

import java.util.UUID;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    String msgId;
    Type type;
    MessageBody body;
    String to;
    long msgTime;
    boolean unread;

    EMMessage() {
    }

    /** A message to send, made now. */
    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage();
        message.msgId = UUID.randomUUID().toString();
        message.type = type;
        message.msgTime = System.currentTimeMillis();
        return message;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    /** The user the message goes to. */
    public void setReceipt(String username) {
        this.to = username;
    }

    public String getMsgId() {
        return msgId;
    }

    public Type getType() {
        return type;
    }

    public MessageBody getBody() {
        return body;
    }

    public String getTo() {
        return to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public boolean isUnread() {
        return unread;
    }
}
