package com.ralvodor.sharelibrary.event;

/** The kindergarten skin in use changed; styleId is the kindergarten id whose skin applies. */
public class SkinChangeEvent {
    public final int styleId;

    public SkinChangeEvent(int styleId) {
        this.styleId = styleId;
    }
}
