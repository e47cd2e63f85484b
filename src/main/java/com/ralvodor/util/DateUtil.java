package com.ralvodor.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times shown in lists, relative to now.
 */
public class DateUtil {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    /**
     * Under a minute ago gives "刚刚", under an hour "N分钟前", earlier today "N小时前", yesterday
     * "昨天 HH:mm", earlier this year "MM-dd HH:mm", otherwise "yyyy-MM-dd". A time in the future
     * is shown as "MM-dd HH:mm" or "yyyy-MM-dd".
     */
    public static String formatTime(long millis) {
        long now = System.currentTimeMillis();
        long diff = now - millis;
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startOfToday = today.getTimeInMillis();

        if (diff >= 0 && diff < MINUTE) {
            return "刚刚";
        }
        if (diff >= 0 && diff < HOUR) {
            return (diff / MINUTE) + "分钟前";
        }
        if (diff >= 0 && millis >= startOfToday) {
            return (diff / HOUR) + "小时前";
        }
        if (diff >= 0 && millis >= startOfToday - 24 * HOUR) {
            return "昨天 " + format("HH:mm", millis);
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(millis);
        if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR)) {
            return format("MM-dd HH:mm", millis);
        }
        return format("yyyy-MM-dd", millis);
    }

    /** The day of the time, "yyyy-MM-dd". */
    public static String formatDate(long millis) {
        return format("yyyy-MM-dd", millis);
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(millis));
    }
}
