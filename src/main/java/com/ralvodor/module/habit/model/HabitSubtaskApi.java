/*
 * Reports one finished habit subtask to the server, sending the check-in, subtask and baby ids
 * with the duration, and hands the reply to the caller's HttpCallback.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.presenter.HabitView;

public class HabitSubtaskApi {

    private final HabitView view;

    public HabitSubtaskApi(HabitView view) {
        this.view = view;
    }

    public void finishSubtask(String checkin, int subtask, String baby, long duration, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("checkinid", checkin);
        params.put("subtaskid", subtask);
        params.put("babyid", baby);
        // Duration goes out as its decimal string, e.g. 90 becomes "90".
        params.put("duration", String.valueOf(duration));

        HttpManager.getInstance().request(R.string.parent_habit_finish, params, callback);
    }
}
