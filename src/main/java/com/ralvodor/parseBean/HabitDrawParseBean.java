package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * The answer of parent_habit_draw: the task the baby got by joining the habit and its first day.
 */
public class HabitDrawParseBean extends BaseBean {
    public int taskid;
    public int subtaskid;
}
