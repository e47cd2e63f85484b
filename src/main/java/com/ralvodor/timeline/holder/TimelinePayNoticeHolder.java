package com.ralvodor.timeline.holder;

import android.view.View;

import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.module.classlife.PayNoticeHolder;
import com.ralvodor.timeline.bean.TimelineBean;

/**
 * A fee to pay for the baby, above the home timeline's items.
 */
public class TimelinePayNoticeHolder extends PayNoticeHolder {

    public TimelinePayNoticeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(int position, ClassLifeBean data) {
        if (data instanceof TimelineBean) {
            data.payData = ((TimelineBean) data).payNoticeData;
        }
        super.bind(position, data);
    }
}
