package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.module.classlife.ClassTopHolder;

/**
 * A pinned item of the class, or (a row with none) the "all pinned items" row under them.
 */
public class TimelineTopHolder extends ClassTopHolder {

    public TimelineTopHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int position, ClassLifeBean data) {
        if (data.topItemBean == null) {
            data.topItemBean = new ClassChatListBean(1);
        }
        super.bind(position, data);
    }
}
