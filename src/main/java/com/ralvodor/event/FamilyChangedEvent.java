package com.ralvodor.event;

/**
 * Event: a baby's family changed, so family lists load again. type says what was sent: 0 a change
 * of the list (an invite by phone, an answered request), 1 an invitation, 2 a request to join.
 */
public class FamilyChangedEvent {
    public final int type;

    public FamilyChangedEvent() {
        this(0);
    }

    public FamilyChangedEvent(int type) {
        this.type = type;
    }
}
