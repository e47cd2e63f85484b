package com.ralvodor.sharelibrary.event;

/** A chat message was sent to or came from the user (chat account imid). */
public class UserEvent {
    public final String imid;

    public UserEvent(String imid) {
        this.imid = imid;
    }
}
