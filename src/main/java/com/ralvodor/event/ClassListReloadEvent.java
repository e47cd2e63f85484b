package com.ralvodor.event;

/** Asks the class page to load the user's classes again. */
public class ClassListReloadEvent {
}
