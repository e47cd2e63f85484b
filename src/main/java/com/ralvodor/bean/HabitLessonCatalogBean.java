package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * The answer of parent_course_user_course_info: a course, how many of its units are done, and
 * the units.
 */
public class HabitLessonCatalogBean extends BaseBean {
    public String cover;
    public String name;
    public int finishedUnit;
    public int totalUnit;
    public long plateId;
    public List<UnitInfo> units;

    public static class UnitInfo {
        public String sequenceId;
        public String name;
        public String detailUrl;
        /** 1 when the child finished the unit. */
        public int status;

        public boolean isDone() {
            return status == 1;
        }
    }
}
