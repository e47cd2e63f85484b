package com.ralvodor.event;

/** A page scrolled: by how much and to where, in px. */
public class ScrollEvent {
    public final float distance;
    public final float scrollY;

    public ScrollEvent(float distance, float scrollY) {
        this.distance = distance;
        this.scrollY = scrollY;
    }
}
