package com.ralvodor.sharelibrary.bean.notification;

/**
 * One notification of a class.
 */
public class NotificationListBean {
    public String id;
    public String title;
    public String content;
    public String classname;
    /** A page showing the whole notification, if any. */
    public String url;
}
