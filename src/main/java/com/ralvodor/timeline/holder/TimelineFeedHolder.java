package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.module.classlife.AdHolder;

/**
 * A recommended (advertised) item in the home timeline.
 */
public class TimelineFeedHolder extends AdHolder {

    public TimelineFeedHolder(View itemView) {
        super(itemView);
    }
}
