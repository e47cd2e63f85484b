package com.ralvodor.event;

/**
 * Posted when a picture was added to the baby's memories.
 */
public class PicAddedEvent {
}
