package com.ralvodor.event;

/**
 * Posted when the discover pages should load again from their first page.
 */
public class RefreshEvent2 {
}
