package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.module.classlife.CornerHolder;

/**
 * The rounded corner above and below an item's likes and replies.
 */
public class TimelineGenericReplyFooterHolder extends CornerHolder {

    public TimelineGenericReplyFooterHolder(View itemView) {
        super(itemView);
    }
}
