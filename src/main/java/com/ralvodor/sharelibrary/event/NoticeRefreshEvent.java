package com.ralvodor.sharelibrary.event;

/** A notice came by push and was stored. */
public class NoticeRefreshEvent {
}
