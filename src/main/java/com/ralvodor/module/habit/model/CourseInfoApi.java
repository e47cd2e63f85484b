/*
 * Sends one course-info request built from the course, baby and check-in ids and hands the reply
 * straight to the caller's HttpCallback. It serves as the catalog data source for the lesson
 * catalog contract.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.habit.contract.LessonCatalogContract;

public class CourseInfoApi implements LessonCatalogContract.CatalogDataCallback {

    @Override
    public void loadCatalog(boolean checkLoginState, String babyid, String courseId, String checkinid, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setCheckLogin(checkLoginState);
        params.put("courseId", courseId);
        params.put("babyId", babyid);
        params.put("checkinid", checkinid);
        HttpManager.getInstance().request(R.string.parent_course_user_course_info, params, callback);
    }
}
