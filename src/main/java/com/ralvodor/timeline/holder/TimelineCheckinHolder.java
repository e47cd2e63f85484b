package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.module.classlife.AttendanceHolder;

/**
 * An attendance item in the home timeline.
 */
public class TimelineCheckinHolder extends AttendanceHolder {

    public TimelineCheckinHolder(View itemView) {
        super(itemView);
    }
}
