/*
 * Wraps three habit requests: a habit's detail, drawing a habit, and a page of the habit list.
 * Each builds its RequestParams and passes the server reply directly to the caller's HttpCallback,
 * with no state kept between calls.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;

public class HabitApi {

    public void loadHabitDetail(boolean checkLoginState, String checkinid, String taskid
            , String templateid, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setCheckLogin(checkLoginState);
        params.put("checkinid", checkinid);
        params.put("templateid", templateid);
        // taskid is optional: when it is null the key is left out of the request rather than sent
        // empty.
        if (taskid != null) {
            params.put("taskid", taskid);
        }

        HttpManager.getInstance().get(R.string.parent_habit_detail, params, callback);
    }

    public void drawHabit(String templateid, String babyid, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.put("templateid", templateid);
        params.put("babyid", babyid);
        HttpManager.getInstance().get(R.string.parent_habit_draw, params, callback);
    }

    public void loadHabitPage(boolean checkLoginState, int count, String tags, HttpCallback callback) {
        RequestParams params = new RequestParams(checkLoginState);
        // Caching is switched off for the paged list; count is sent as the page number.
        params.setUseCache(false);
        params.put("page", count);
        params.put("tags", tags);
        HttpManager.getInstance().request(R.string.api_parent_v1_habit_list, params, callback);
    }
}
