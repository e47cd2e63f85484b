package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.bean.ClassLifeBean;

/**
 * The gap at the top of the home timeline's items.
 */
public class TimelineGenericLineHolder extends BaseViewHolder<ClassLifeBean> {

    public TimelineGenericLineHolder(View itemView) {
        super(itemView);
    }
}
