package com.ralvodor.event;

import com.ralvodor.bean.CheckinClassBean;

/** A class got new unread posts: the class list (with its unread counts) is loaded again. */
public class ClassDotEvent {
    public final CheckinClassBean checkin;

    public ClassDotEvent(CheckinClassBean checkin) {
        this.checkin = checkin;
    }
}
