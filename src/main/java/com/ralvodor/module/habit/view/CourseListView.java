/*
 * Declares what a presenter can drive on the classroom home screen: the empty, login, loading,
 * failed and normal states, plus the course categories, study count and recommended course lists.
 */
package com.ralvodor.module.habit.view;

import com.ralvodor.bean.CourseCategory;
import com.ralvodor.bean.CourseListBean;
import com.ralvodor.bean.MyCourseListBean;

import java.util.List;

/**
 * 描述：课堂首页，教学相关界面。
 */

public interface CourseListView {
    void showEmptyView();

    void showLoginView();

    void stopLoadingView();

    void setFailView();

    void showNormalView(MyCourseListBean data);

    void setCourseList(List<CourseCategory> categorys);

    void setStudyTimes(String num);

    void setRecommandCourseList(CourseListBean.CourseListInfo curriculumList, CourseListBean.CourseListInfo contentList);
}
