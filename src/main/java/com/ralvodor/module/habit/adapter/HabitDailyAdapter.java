package com.ralvodor.module.habit.adapter;

import com.ralvodor.bean.HabitInfoDetailBean;
import com.ralvodor.module.habit.view.HabitDailyView;

/**
 * Shows a habit's days on its HabitDailyView: the days checked, and today as the current step.
 */
public class HabitDailyAdapter {

    private final HabitDailyView view;
    private HabitInfoDetailBean bean;

    public HabitDailyAdapter(HabitDailyView view) {
        this.view = view;
    }

    public void setData(HabitInfoDetailBean bean) {
        this.bean = bean;
        int done = 0;
        int last = 0;
        if (bean.tasks != null) {
            for (HabitInfoDetailBean.TasksBean task : bean.tasks) {
                if (task.recordid != 0 && task.order >= 1) {
                    done |= 1 << (task.order - 1);
                }
                last = Math.max(last, task.order);
            }
        }
        HabitInfoDetailBean.TasksBean today = getTodayTask();
        view.setDone(done);
        // With no task today the habit is over: every day is past.
        view.setCurTime(today != null ? today.order : last + 1);
    }

    /** Today's task, or null when there is none (not joined, or finished). */
    public HabitInfoDetailBean.TasksBean getTodayTask() {
        if (bean != null && bean.tasks != null) {
            for (HabitInfoDetailBean.TasksBean task : bean.tasks) {
                if (task.today == 1) {
                    return task;
                }
            }
        }
        return null;
    }

    /** The days checked so far. */
    public int getDayInfo() {
        int days = 0;
        if (bean != null && bean.tasks != null) {
            for (HabitInfoDetailBean.TasksBean task : bean.tasks) {
                if (task.recordid != 0) {
                    days++;
                }
            }
        }
        return days;
    }
}
