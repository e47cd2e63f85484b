package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.module.classlife.LikeListHolder;

/**
 * Who liked an item, above its replies in the home timeline.
 */
public class TimelineGenericReplyHeaderHolder extends LikeListHolder {

    public TimelineGenericReplyHeaderHolder(View itemView) {
        super(itemView);
    }
}
