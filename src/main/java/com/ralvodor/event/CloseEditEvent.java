package com.ralvodor.event;

/**
 * Asks the quick-news edit screen to close.
 */
public class CloseEditEvent {
}
