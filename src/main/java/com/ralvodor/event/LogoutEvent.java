package com.ralvodor.event;

/**
 * Posted when the signed-in user is gone (signed out, kicked off) or the class list must be reloaded.
 */
public class LogoutEvent {
}
