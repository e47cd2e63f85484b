package com.ralvodor.event;

/** The user's own profile changed. Both values are null when only a reload is asked for. */
public class UserInfoEvent {
    public final String photo;
    public final String name;

    public UserInfoEvent() {
        this(null, null);
    }

    public UserInfoEvent(String photo, String name) {
        this.photo = photo;
        this.name = name;
    }
}
