/*
 * Carries a class id with the baby's id, name and photo once that baby's details are filled in;
 * the photo is left out of toString.
 */
package com.ralvodor.event;

/** The baby's details for a class were filled in. */
public class BabyInfoCompletedEvent {
    public String classid;
    public String babyId;
    public String babyName;
    public String babyPhoto;

    public BabyInfoCompletedEvent() {
    }

    public BabyInfoCompletedEvent(String classid, String babyId, String babyName, String babyPhoto) {
        this.classid = classid;
        this.babyId = babyId;
        this.babyName = babyName;
        this.babyPhoto = babyPhoto;
    }

    @Override
    public String toString() {
        return "BabyInfoCompletedEvent{classid=" + classid + ", babyId=" + babyId + ", babyName=" + babyName + "}";
    }
}
