package com.ralvodor.bean;

/**
 * A category of courses on the course home (CourseListView.setCourseList).
 */
public class CourseCategory {
}
