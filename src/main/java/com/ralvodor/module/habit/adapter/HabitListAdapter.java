/*
 * Uses the same two-line row and TwoLineHolder as HabitDetailListAdapter, with one Habits item per
 * row: its name on the first line and its progress on the second.
 */
package com.ralvodor.module.habit.adapter;

import android.content.Context;
import android.view.View;

import com.ralvodor.list.BaseViewHolder;
import com.ralvodor.list.HabitItemList;
import com.ralvodor.module.habit.model.bean.HabitListParseBean;

import java.util.List;

/**
 * A baby's habits: the name and the days checked of the habit's days.
 */
public class HabitListAdapter extends HabitItemList {

    public HabitListAdapter(Context context, List<HabitListParseBean.Habits> habits) {
        super(context, habits);
    }

    @Override
    public int getLayoutId() {
        return android.R.layout.simple_list_item_2;
    }

    @Override
    public BaseViewHolder createViewHolder(View view) {
        return new HabitDetailListAdapter.TwoLineHolder(view);
    }

    @Override
    public void bindView(int position, View view, BaseViewHolder holder, Object item) {
        // Example: done 4 and days 21 give the second line "4/21". The holder cast holds because
        // createViewHolder always returns a TwoLineHolder.
        HabitListParseBean.Habits habit = (HabitListParseBean.Habits) item;
        ((HabitDetailListAdapter.TwoLineHolder) holder).show(habit.name, habit.done + "/" + habit.days);
    }
}
