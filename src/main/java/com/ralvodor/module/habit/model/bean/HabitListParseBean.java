package com.ralvodor.module.habit.model.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * The habits of a baby (parent_habit_listv2).
 */
public class HabitListParseBean extends BaseBean {
    public List<Habits> list;

    public static class Habits {
        public String templateid;
        public String taskid;
        public String name;
        /** Days checked and days of the habit. */
        public int done;
        public int days;
    }
}
