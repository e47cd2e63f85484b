/*
 * Each entry in events pairs a date string with a title; the bean is Serializable so it can be
 * passed between screens.
 */
package com.ralvodor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 班级日历。
 */
public class CalendarBean implements Serializable {
    public ArrayList<CalendarEvents> events;

    /**
     * 日历上某一天的事件。
     */
    public static class CalendarEvents implements Serializable {
        public String date;
        public String title;
    }
}
