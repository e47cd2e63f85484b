package com.ralvodor.event;

/**
 * Delivered on the main thread to every open screen: each one closes, except the screen class
 * given as {@code except} (null closes all).
 */
public class MainThreadEvent {
    private final Class<?> except;

    public MainThreadEvent() {
        this(null);
    }

    public MainThreadEvent(Class<?> except) {
        this.except = except;
    }

    public Class<?> getExcept() {
        return except;
    }
}
