package com.ralvodor.event;

/**
 * Posted when the class life list has finished a load.
 */
public class LoadFinishedEvent {
}
