package com.ralvodor.event;

/** Asks the class page to show the class of this check-in id. */
public class SelectCheckinEvent {
    public final String checkinId;

    public SelectCheckinEvent(String checkinId) {
        this.checkinId = checkinId;
    }
}
