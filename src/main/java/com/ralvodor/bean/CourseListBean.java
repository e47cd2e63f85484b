package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * The courses on offer (activity_course_list): the curricula and the content courses.
 */
public class CourseListBean extends BaseBean {
    public CourseListInfo curriculumList;
    public CourseListInfo contentList;

    public static class CourseListInfo {
        public List<MyCourseListBean.Course> list;
    }
}
