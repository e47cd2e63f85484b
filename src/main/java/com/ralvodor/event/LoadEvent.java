package com.ralvodor.event;

/**
 * Asks the home timeline to show its more menu (the class's other pages).
 */
public class LoadEvent {
}
