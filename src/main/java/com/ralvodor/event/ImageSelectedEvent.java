package com.ralvodor.event;

import com.ralvodor.bean.Image;

import java.util.ArrayList;
import java.util.List;

/** The images the user picked in the media picker. */
public class ImageSelectedEvent {
    public final List<Image> images;

    public ImageSelectedEvent(List<Image> images) {
        this.images = images != null ? images : new ArrayList<Image>();
    }
}
