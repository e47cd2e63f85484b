/*
 * Receives the results of the two course list requests; a false status comes with null data.
 */
package com.ralvodor.module.habit.model;

import com.ralvodor.bean.CourseListBean;
import com.ralvodor.bean.MyCourseListBean;

public interface CourseListCallback {
    void onCourseList(boolean status, CourseListBean data);
    void onMyCourseList(boolean status, MyCourseListBean data);
}
