package com.ralvodor.event;

/**
 * Asks the screens that receive it (the welcome screen) to close.
 */
public class FinishActivityEvent {
}
