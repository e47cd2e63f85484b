package com.ralvodor.module.habit.presenter;

import com.ralvodor.http.HttpCallback;

/**
 * A screen listing the habits of one baby in a class (HabitListLoader).
 */
public interface HabitListView {
    String getCheckinId();

    String getBabyId();

    /** Gets the answer of parent_habit_listv2. */
    HttpCallback getCallback();
}
