package com.ralvodor.event;

/**
 * Posted when a publish has been handed off, so the edit screen drops its progress dialog.
 */
public class ClearPublishEvent {
}
