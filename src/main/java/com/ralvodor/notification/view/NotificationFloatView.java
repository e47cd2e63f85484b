package com.ralvodor.notification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvodor.R;
import com.ralvodor.base.ViewBinder;

/**
 * The floating notice at the bottom of the home page: icon, title, text, the count of unanswered
 * items and a close button.
 */
public class NotificationFloatView extends LinearLayout {

    public NotificationFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.notification_float_view, this, true);
    }

    public void bind(String icon, String title, String content, int count, View.OnClickListener closeListener) {
        ViewBinder.of(this).loadImage(R.id.img_icon, icon)
                .setText(R.id.tv_title, title)
                .setText(R.id.tv_content, content)
                .setText(R.id.tv_count, String.valueOf(count))
                .setOnClickListener(R.id.iv_close, closeListener);
    }
}
