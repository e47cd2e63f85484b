package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.module.classlife.ClassLifeImagesHolder;

/**
 * A row of an item's pictures (or its video) in the home timeline.
 */
public class TimelineGenericImagesHolder extends ClassLifeImagesHolder {

    public TimelineGenericImagesHolder(View itemView) {
        super(itemView);
    }
}
