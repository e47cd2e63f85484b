package com.ralvodor.event;

/**
 * Posted when new chat or push messages were stored, so message lists and badges reload.
 */
public class ChatNewMessageEvent {
}
