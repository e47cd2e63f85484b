package com.ralvodor.event;

/** A picture or video was removed from the baby's memories. */
public class MemoryDeletedEvent {
    public final String id;

    public MemoryDeletedEvent(String id) {
        this.id = id;
    }
}
