package com.ralvodor.sharelibrary.event;

/** A contact was removed or blocked: its conversation leaves the lists. */
public class ContactEvent {
    public final String imid;

    public ContactEvent(String imid) {
        this.imid = imid;
    }
}
