package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.module.classlife.PostItemHolder;

/**
 * An item shown as its link (title and picture) in the home timeline.
 */
public class TimelineLinkHolder extends PostItemHolder {

    public TimelineLinkHolder(View itemView) {
        super(itemView);
    }
}
