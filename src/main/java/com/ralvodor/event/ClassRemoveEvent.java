package com.ralvodor.event;

import com.ralvodor.bean.CheckinClassBean;

/** The baby was taken out of a class: the class page asks which babies the class has. */
public class ClassRemoveEvent {
    public final CheckinClassBean classCheckin;

    public ClassRemoveEvent(CheckinClassBean classCheckin) {
        this.classCheckin = classCheckin;
    }
}
