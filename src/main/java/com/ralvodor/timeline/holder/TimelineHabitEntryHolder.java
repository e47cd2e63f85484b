package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.module.classlife.HabitGridHolder;

/**
 * A row of the children who joined a habit.
 */
public class TimelineHabitEntryHolder extends HabitGridHolder {

    public TimelineHabitEntryHolder(View itemView) {
        super(itemView);
    }
}
