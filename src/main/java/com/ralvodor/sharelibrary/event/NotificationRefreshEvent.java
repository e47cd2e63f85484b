package com.ralvodor.sharelibrary.event;

/** A push asks the notification lists to load again. */
public class NotificationRefreshEvent {
}
