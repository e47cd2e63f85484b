package com.ralvodor.event;

/** The rows of the chat lists changed in place (names, pictures); they redraw without loading. */
public class ChatListUpdateEvent {
}
