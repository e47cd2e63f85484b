package com.ralvodor.bean;

import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.io.Serializable;
import java.text.Collator;
import java.util.Locale;

/**
 * A chat contact: the member (userId), the chat account (huanxinId), names, picture, phone and
 * the relation flag (isConttacts, the member's type as the server gives it; 1 is a contact). A
 * class row of the contact list carries the class instead. Two users are the same when their
 * chat accounts (else their member ids) are; they sort by the name shown, in Chinese order.
 */
public class ChatUser implements Serializable, Comparable<ChatUser> {
    private static final Collator COLLATOR = Collator.getInstance(Locale.CHINA);

    private String userId;
    private String huanxinId;
    private String nick;
    private String remarkname;
    private String headIcon;
    private String phoneNum;
    private int isConttacts;
    private String classid;
    private String classname;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHuanxinId() {
        return huanxinId;
    }

    public void setHuanxinId(String huanxinId) {
        this.huanxinId = huanxinId;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getRemarkname() {
        return remarkname;
    }

    public void setRemarkname(String remarkname) {
        this.remarkname = remarkname;
    }

    public String getHeadIcon() {
        return headIcon;
    }

    public void setHeadIcon(String headIcon) {
        this.headIcon = headIcon;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public int getIsConttacts() {
        return isConttacts;
    }

    public void setIsConttacts(int isConttacts) {
        this.isConttacts = isConttacts;
    }

    public String getClassid() {
        return classid;
    }

    public String getClassname() {
        return classname;
    }

    /** Makes this a class row of the contact list. */
    public void setClass(String classid, String classname) {
        this.classid = classid;
        this.classname = classname;
    }

    public boolean isClassItem() {
        return !TextUtils.isEmpty(classid);
    }

    /** The newest message of the chat with this user, or null. */
    public EMMessage getLastMessage() {
        return TextUtils.isEmpty(huanxinId) ? null : EMChatManager.getInstance().getConversation(huanxinId).getLastMessage();
    }

    public int getUnReadMsgCount() {
        return TextUtils.isEmpty(huanxinId) ? 0 : EMChatManager.getInstance().getConversation(huanxinId).getUnreadMsgCount();
    }

    /** The remark name when there is one, else the nick. */
    private String shownName() {
        String name = TextUtils.isEmpty(remarkname) ? nick : remarkname;
        return name == null ? "" : name;
    }

    private String key() {
        return TextUtils.isEmpty(huanxinId) ? userId : huanxinId;
    }

    @Override
    public int compareTo(ChatUser other) {
        return COLLATOR.compare(shownName(), other.shownName());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        return o instanceof ChatUser && key() != null && key().equals(((ChatUser) o).key());
    }

    @Override
    public int hashCode() {
        return key() == null ? 0 : key().hashCode();
    }

    @Override
    public String toString() {
        return "ChatUser{userId=" + userId + ", huanxinId=" + huanxinId + ", nick=" + nick + ", isConttacts=" + isConttacts + "}";
    }
}
