package com.ralvodor.sharelibrary.event;

/** The chat contacts changed: type 0 load them, 1 refresh them. */
public class ContactsChangeEvent {
    public final int type;

    public ContactsChangeEvent(int type) {
        this.type = type;
    }
}
