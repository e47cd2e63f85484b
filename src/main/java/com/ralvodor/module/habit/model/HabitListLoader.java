/*
 * Reloads the habit list once a share is done. onDone reads the check-in id, baby id and response
 * callback from the held HabitListView at call time, then sends the list request with the login
 * check turned on.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.R;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.contract.HabitShareContract;
import com.ralvodor.module.habit.presenter.HabitListView;

public class HabitListLoader implements HabitShareContract.ShareDoneCallback {

    private HabitListView view;

    public HabitListLoader(HabitListView view) {
        this.view = view;
    }

    @Override
    public void onDone() {
        RequestParams params = new RequestParams(true);
        params.put("checkinid", view.getCheckinId());
        params.put("babyid", view.getBabyId());
        HttpManager.getInstance().request(R.string.parent_habit_listv2, params, view.getCallback());
    }
}
