package com.ralvodor.event;

/**
 * What the class title bars show for the class in view: its name (or the no-class title), the
 * baby's photo, whether other classes have unread messages, and whether there are classes at all.
 */
public class ChatTitleEvent {
    public String title;
    public String avatar;
    public int hasUnread;
    public int titleType;
    public int hasClassList;
    public int hasClass;
}
