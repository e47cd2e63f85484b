/*
 * Shows an attendance card in the class-life feed: the poster, a formatted post time, and the
 * child's name, advice, status and photo. Tapping the card records a tracking event and opens the
 * card's URL.
 */
package com.ralvodor.module.classlife;

import android.view.View;
import android.widget.ImageView;

import com.ralvodor.R;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.AttendanceBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.UrlRouter;
import com.imageloader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AttendanceHolder extends BaseViewHolder<ClassLifeBean> implements View.OnClickListener {

    private final ViewBinder viewHelper;
    /**
     * One formatter is kept per holder. It uses the default locale and time zone and shows only
     * month, day and time.
     */
    SimpleDateFormat dateFormat;

    public AttendanceHolder(View itemView) {
        super(itemView);
        viewHelper = ViewBinder.of(itemView);
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    }

    @Override
    public void bind(int position, ClassLifeBean item) {
        // Items that are not attendance items return before any view is touched, so a recycled
        // view keeps whatever it showed before.
        if (!item.isAttendenceItem()) {
            return;
        }
        ClassChatItemDataBean data = item.chatListBean.data;
        AttendanceBean attendance = data.attendance_info;

        viewHelper
                .setText(R.id.textUserName, data.nick)
                .setText(R.id.text_time, formatTime(data.createdatetime))
                .setText(R.id.tv_baby_name, attendance.baby_name)
                .setText(R.id.tv_baby_advice, attendance.advice_text)
                .setText(R.id.tv_baby_status, attendance.baby_status_text)
                .setTag(R.id.lin_container, attendance.url)
                .setOnClickListener(R.id.lin_container, this);

        ImageView img = (ImageView) viewHelper.getView(R.id.imgUserIcon);
        ImageLoader.displayImage(getContext(), data.photo, img);
        ImageView attendanceImage = (ImageView) viewHelper.getView(R.id.iv_attendance);
        ImageLoader.displayImage(getContext(), attendance.baby_image, attendanceImage);
    }

    /**
     * The timestamp is taken as seconds and converted to milliseconds; for example "90" becomes
     * 90000 ms. Text that does not parse falls back to 0, and a zero time shows an empty string
     * instead of a date.
     */
    private CharSequence formatTime(String formatTime) {
        long l = ParseUtil.toLong(formatTime, 0) * 1000;
        return l == 0 ? "" : dateFormat.format(new Date(l));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_container:
                // The tracking event is sent before the URL is opened.
                EventTracker.trackEvent(getContext(), R.string.event_feed_attendance_click);
                UrlRouter.open(v.getContext(), (String) v.getTag());
                break;
        }
    }
}
