package com.ralvodor.event;

/**
 * Posted when the class page should act again on the class in view (reopen its info, redo its
 * second action), e.g. after the class's details changed.
 */
public class RefreshPageEvent {
}
