package com.ralvodor.sharelibrary.bean.notification;

import android.text.TextUtils;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 首页浮层通知：未回执的调查等，点开 url。
 */
public class NotificationFloatBean extends BaseBean {
    public String icon;
    public String title;
    public String content;
    public String url;
    public int noAckNum;

    /**
     * Something to show: a success with a link and a count of unanswered items.
     */
    public boolean valid() {
        return isSuccess() && noAckNum > 0 && !TextUtils.isEmpty(url);
    }
}
