package com.ralvodor.bean;

/**
 * The "aps" part of a push message: the text shown (alert), the routing data ("type|id|..."),
 * when it was sent, whether to show a notification (notify, 0: no), and the picture and text of
 * a picture notification.
 */
public class PushMessageBean {
    public String alert;
    public String data;
    public long time;
    public int notify = 1;
    public String blimage;
    public String blcontent;

    public boolean isNotify() {
        return notify != 0;
    }

    @Override
    public String toString() {
        return "PushMessageBean{alert=" + alert + ", data=" + data + ", time=" + time + ", notify=" + notify + "}";
    }
}
