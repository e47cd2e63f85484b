package com.ralvodor.sharelibrary.constant;

/** Intent extras shared by the screens. */
public class ShareExtras {
    /** The string resource id of the event to track when the opened screen shows. */
    public static final String EXTRA_EVENT = "extra_event";
}
