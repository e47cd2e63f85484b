package com.ralvodor.sharelibrary.event;

/**
 * Posted when new group or public messages were stored, so the conversation list reloads.
 */
public class MessageRefreshEvent {
}
