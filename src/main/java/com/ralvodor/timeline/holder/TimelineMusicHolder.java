package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.module.classlife.PostItemHolder;

/**
 * An audio story shared to the class, shown as its link, in the home timeline.
 */
public class TimelineMusicHolder extends PostItemHolder {

    public TimelineMusicHolder(View itemView) {
        super(itemView);
    }
}
