package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.module.classlife.ClassChatItemHolder;

/**
 * The home timeline's item row: author, text and menu, as in the class timeline.
 */
public class TimelineGenericBaseHolder extends ClassChatItemHolder {

    public TimelineGenericBaseHolder(View itemView) {
        super(itemView);
    }
}
