package com.ralvodor.event;

/**
 * Posted when a lesson page reports progress, so the open course catalog loads again.
 */
public class LessonRefreshEvent {
}
