package com.ralvodor.event;

/** Event: the user left the family of the baby in the class classId. */
public class QuitFamilyEvent {
    public final String classId;

    public QuitFamilyEvent(String classId) {
        this.classId = classId;
    }
}
