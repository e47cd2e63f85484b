package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.module.classlife.PostItemHolder;

/**
 * A community post shared to the class, in the home timeline.
 */
public class TimelinePostHolder extends PostItemHolder {

    public TimelinePostHolder(View itemView) {
        super(itemView);
    }
}
