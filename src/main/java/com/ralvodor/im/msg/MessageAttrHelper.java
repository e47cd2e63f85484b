package com.ralvodor.im.msg;

import com.easemob.chat.EMMessage;

/** Reads the extra attributes a chat message carries. */
public class MessageAttrHelper {

    /** The attribute, or "" when the message has none of that name. */
    public static String getStringAttribute(EMMessage message, String name) {
        return message == null ? "" : message.getStringAttribute(name, "");
    }
}
