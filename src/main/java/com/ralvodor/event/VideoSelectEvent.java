package com.ralvodor.event;

/** The video the user picked: a local file path. */
public class VideoSelectEvent {
    public final String path;

    public VideoSelectEvent(String path) {
        this.path = path;
    }
}
