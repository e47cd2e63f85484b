package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.module.classlife.HabitHolder;

/**
 * A habit item in the home timeline.
 */
public class TimelineHabitHolder extends HabitHolder {

    public TimelineHabitHolder(View itemView) {
        super(itemView);
    }
}
