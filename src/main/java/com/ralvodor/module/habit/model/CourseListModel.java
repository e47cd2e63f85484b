/*
 * Fetches either the open course list or the user's own course list and reports each result to the
 * one CourseListCallback given at construction. Both load methods send through a single shared
 * response handler. The handler tells replies apart by the string resource id used as the request
 * code, parses the JSON body into the matching bean and calls onCourseList or onMyCourseList with
 * a success flag.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.R;
import com.ralvodor.bean.CourseListBean;
import com.ralvodor.bean.MyCourseListBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.util.JsonUtil;

public class CourseListModel {

    private CourseListCallback callback;
    /**
     * Shared by both load methods, so replies are routed by request code rather than by which
     * method sent them.
     */
    private HttpCallback2 listHandler = new CourseListResponseHandler();

    public CourseListModel(CourseListCallback callback) {
        this.callback = callback;
    }

    public void loadUserCourses(boolean checkLoginState, String babyid, String checkinid) {
        RequestParams params = new RequestParams();
        params.setCheckLogin(checkLoginState);
        params.put("babyId", babyid);
        params.put("checkinid", checkinid);
        // Parent builds ask the parent endpoint and other builds the activity endpoint; the
        // handler treats both ids alike, so either reply reaches onMyCourseList.
        HttpManager.getInstance().get(LoginHelper.isParentVersion() ? R.string.parent_course_user_course_list : R.string.activity_user_course_list,
                params, listHandler);
    }

    public void loadCourses(String checkinid, String babyid) {
        RequestParams params = new RequestParams();
        params.setCheckLogin(false);
        params.put("babyId", babyid);
        params.put("checkinid", checkinid);
        HttpManager.getInstance().get(R.string.activity_course_list, params, listHandler);
    }

    private class CourseListResponseHandler extends HttpCallback2 {

        @Override
        public void onSuccess(int requestCode, String resposneStr) {
            // A request code not listed here is ignored, and no callback fires for it.
            switch (requestCode) {
                case R.string.activity_course_list:
                    CourseListBean list = JsonUtil.fromJson(resposneStr, CourseListBean.class);
                    callback.onCourseList(true, list);
                    break;
                case R.string.activity_user_course_list:
                case R.string.parent_course_user_course_list:
                    MyCourseListBean myList = JsonUtil.fromJson(resposneStr, MyCourseListBean.class);
                    callback.onMyCourseList(true, myList);
                    break;
            }
        }

        @Override
        public void onFailure(int requestCode, Throwable throwable) {
            switch (requestCode) {
                case R.string.activity_course_list:
                    // Failures report false with null data, so a callback must check the status
                    // before using the bean.
                    callback.onCourseList(false, null);
                    break;
                case R.string.activity_user_course_list:
                case R.string.parent_course_user_course_list:
                    callback.onMyCourseList(false, null);
                    break;
            }
        }
    }
}
