package com.ralvodor.event;

/**
 * The number of classes the user is in, posted when the class list has loaded.
 */
public class ClassCountEvent {
    public int count;
}
