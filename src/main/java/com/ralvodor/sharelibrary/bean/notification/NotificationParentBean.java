package com.ralvodor.sharelibrary.bean.notification;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * A page of the notifications a parent received.
 */
public class NotificationParentBean extends BaseBean {
    public Data data;

    public static class Data {
        public List<NotificationListBean> list;
        /** Notifications still waiting for the parent's acknowledgement. */
        public int noAckNum;
        public int expiredCount;
    }
}
