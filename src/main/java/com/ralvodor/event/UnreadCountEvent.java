package com.ralvodor.event;

/** The number of unread class messages changed. */
public class UnreadCountEvent {
    private int count;

    public UnreadCountEvent setCount(int count) {
        this.count = count;
        return this;
    }

    public int getCount() {
        return count;
    }
}
