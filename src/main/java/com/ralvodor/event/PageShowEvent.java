package com.ralvodor.event;

/** The class page came into view: it loads the classes if it has none yet. */
public class PageShowEvent {
}
