/*
 * Serializable carrier of the push notification a screen was opened from, with four public fields.
 */
package com.ralvodor.sharelibrary.bean;

import java.io.Serializable;

/**
 * 从推送通知打开页面时带上的通知信息，用于统计。
 */
public class NotificationEventTrackBean implements Serializable {
    public String classType;//推送的自定义类型
    public int type;//通知内容的类型
    public long timestamp;//推送时间
    public String title;//通知文字
}
