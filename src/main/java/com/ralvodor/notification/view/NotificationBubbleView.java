package com.ralvodor.notification.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The bubble that points at the tab bar after the floating notice is closed, telling where to
 * find it again (its text comes from the layout).
 */
public class NotificationBubbleView extends TextView {

    public NotificationBubbleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
