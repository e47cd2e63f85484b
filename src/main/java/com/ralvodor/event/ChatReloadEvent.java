package com.ralvodor.event;

/** The chat lists load their conversations again. */
public class ChatReloadEvent {
}
