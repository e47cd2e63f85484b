package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.module.classlife.ClassReplyHolder;

/**
 * One reply to an item in the home timeline.
 */
public class TimelineGenericReplyHolder extends ClassReplyHolder {

    public TimelineGenericReplyHolder(View itemView) {
        super(itemView);
    }
}
