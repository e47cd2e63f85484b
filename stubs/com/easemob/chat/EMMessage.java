// Stand-in for the chat SDK's EMMessage: one chat message (type, body, sender or receiver, time,
// whether it is unread, and string attributes), kept on the device by EMChatManager.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
    }

    public enum Direct {
        SEND, RECEIVE
    }

    String msgId;
    Type type;
    MessageBody body;
    String to;
    long msgTime;
    boolean unread;
    String from;
    Direct direct = Direct.SEND;
    final Map<String, String> attributes = new HashMap<>();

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

    /** A message that came from another user (see EMChatManager.deliverMessage); unread. */
    public static EMMessage createReceiveMessage(Type type) {
        EMMessage message = createSendMessage(type);
        message.direct = Direct.RECEIVE;
        message.unread = true;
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

    public void setFrom(String username) {
        this.from = username;
    }

    public String getFrom() {
        return from;
    }

    public Direct getDirect() {
        return direct;
    }

    public void setAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getStringAttribute(String name, String defaultValue) {
        String value = attributes.get(name);
        return value == null ? defaultValue : value;
    }

    /** The other user of the conversation the message belongs to. */
    String peer() {
        return direct == Direct.RECEIVE ? from : to;
    }
}
