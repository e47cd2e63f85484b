package com.ralvodor.event;

/**
 * The relation with a member changed: type "1" added as a contact, "2" blocked.
 */
public class ContactAddEvent {
    public final String type;

    public ContactAddEvent(String type) {
        this.type = type;
    }
}
