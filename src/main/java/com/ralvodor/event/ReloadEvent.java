package com.ralvodor.event;

/**
 * Posted after a publish, so timeline lists reload.
 */
public class ReloadEvent {
}
