package com.ralvodor.event;

import com.ralvodor.bean.CheckinClassBean;

/** The user's place in a class changed (e.g. the class picked elsewhere): the class list is loaded again. */
public class CheckinChangeEvent {
    public final CheckinClassBean checkin;

    public CheckinChangeEvent(CheckinClassBean checkin) {
        this.checkin = checkin;
    }
}
