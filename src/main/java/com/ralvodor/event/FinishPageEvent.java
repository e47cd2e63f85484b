package com.ralvodor.event;

/**
 * Asks the login screen to close, once a page has taken over.
 */
public class FinishPageEvent {
}
