package com.ralvodor.event;

/** The soft keyboard opened over a list: its height in px and the list position being replied to. */
public class KeyboardHeightEvent {
    private final int height;
    private final int position;

    public KeyboardHeightEvent(int height, int position) {
        this.height = height;
        this.position = position;
    }

    public int getHeight() {
        return height;
    }

    public int getPosition() {
        return position;
    }
}
