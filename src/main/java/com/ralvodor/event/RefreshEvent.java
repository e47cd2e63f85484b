package com.ralvodor.event;

/**
 * Posted when what the lists show changed in place (skin, names, counts), so they redraw their
 * rows and headers without loading again.
 */
public class RefreshEvent {
}
