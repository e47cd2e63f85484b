package com.ralvodor.event;

/** The user's classes changed (joined, left, moved): the class page loads the list again. */
public class ClassListChangeEvent {
}
