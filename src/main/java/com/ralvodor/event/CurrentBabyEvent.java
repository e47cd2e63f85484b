package com.ralvodor.event;

import com.ralvodor.parseBean.ClassBabyParseBean;

/** A baby of the class to offer the user as theirs (null: none left to offer). */
public class CurrentBabyEvent {
    public final ClassBabyParseBean.BabyBean baby;

    public CurrentBabyEvent(ClassBabyParseBean.BabyBean baby) {
        this.baby = baby;
    }
}
