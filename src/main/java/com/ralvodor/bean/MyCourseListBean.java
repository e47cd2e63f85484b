/*
 * Parses a list of a child's courses, each with its id, its name and how many of its units are
 * finished out of the total.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * The courses a child takes (parent_course_user_course_list, activity_user_course_list).
 */
public class MyCourseListBean extends BaseBean {
    public List<Course> list;

    public static class Course {
        public String courseId;
        public String name;
        public int finishedUnit;
        public int totalUnit;
    }
}
