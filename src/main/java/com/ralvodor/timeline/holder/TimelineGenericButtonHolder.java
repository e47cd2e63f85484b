package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.module.classlife.ZanReplyHolder;

/**
 * An item's like and reply buttons in the home timeline.
 */
public class TimelineGenericButtonHolder extends ZanReplyHolder {

    public TimelineGenericButtonHolder(View itemView) {
        super(itemView);
    }
}
