package com.ralvodor.event;

/** Asks the class page to forget the selected class and its list (e.g. the account went away). */
public class ClearStateEvent {
}
