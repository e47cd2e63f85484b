/*
 * Turns the ids the activity was started with into a course list and hands them on when a course
 * is tapped. processBundle settles babyId and checkinId first: the plain "babyid" and "checkinid"
 * extras win, and the CheckinClassBean extra fills in whichever is empty. processBiz then picks
 * one of two CourseListModel loads by login state, with this activity as the CourseListCallback.
 * Both callbacks end in show, which rebuilds the courses field and the list rows together. The
 * click listener reads courses by position, so the two must stay in the same order.
 */
package com.ralvodor.module.habit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.CourseListBean;
import com.ralvodor.bean.MyCourseListBean;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.module.habit.model.CourseListCallback;
import com.ralvodor.module.habit.model.CourseListModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The courses of the child ("babyid", "checkinid", else those of the "CheckinClassBean" extra),
 * through CourseListModel; signed out, the courses on offer. A tap opens the course's catalog.
 */
public class MyLessonActivity extends SimpleTitleActivity implements CourseListCallback {

    /**
     * Shared by show and the click listener; each adapter row is built from the course at the same
     * index.
     */
    private final List<MyCourseListBean.Course> courses = new ArrayList<>();
    private String babyId;
    private String checkinId;
    private ListView listView;
    private TextView emptyView;

    @Override
    protected void processBundle(Bundle savedInstanceState) {
        babyId = getIntent().getStringExtra("babyid");
        checkinId = getIntent().getStringExtra("checkinid");
        // getExtras() is null when the intent carries no extras, so it is checked before reading
        // the bean.
        Object bean = getIntent().getExtras() == null ? null : getIntent().getExtras().get("CheckinClassBean");
        if (bean instanceof CheckinClassBean) {
            CheckinClassBean checkin = (CheckinClassBean) bean;
            // Example: "babyid" is empty and the bean's babyId is "7", so babyId becomes "7"; a
            // non-empty extra is kept as it is.
            babyId = TextUtils.isEmpty(babyId) ? checkin.babyId : babyId;
            checkinId = TextUtils.isEmpty(checkinId) ? checkin.checkinid : checkinId;
        }
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_simple_list);
    }

    @Override
    protected void findViewById() {
        setupTitle(R.string.userhome_course_default);
        listView = mFindViewById(R.id.list);
        emptyView = mFindViewById(R.id.text_empty);
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes courses directly, which holds because show builds the rows from
                // courses in order.
                startActivity(new Intent(MyLessonActivity.this, LessonCatalogActivity.class)
                        .putExtra("courseid", courses.get(position).courseId)
                        .putExtra("babyid", babyId)
                        .putExtra("checkinid", checkinId));
            }
        });
    }

    @Override
    protected void processBiz() {
        CourseListModel model = new CourseListModel(this);
        if (LoginHelper.isLoggedIn()) {
            // The two loads take their ids in opposite order: loadUserCourses takes the baby then
            // the class, loadCourses the class then the baby.
            model.loadUserCourses(true, babyId, checkinId);
        } else {
            model.loadCourses(checkinId, babyId);
        }
    }

    @Override
    public void onCourseList(boolean status, CourseListBean data) {
        List<MyCourseListBean.Course> all = new ArrayList<>();
        if (status && data != null) {
            // curriculumList comes before contentList, and either is skipped when it or its list
            // is null; a failed status or null data leaves all empty, so the empty view shows.
            for (CourseListBean.CourseListInfo info : new CourseListBean.CourseListInfo[]{data.curriculumList, data.contentList}) {
                if (info != null && info.list != null) {
                    all.addAll(info.list);
                }
            }
        }
        show(all);
    }

    @Override
    public void onMyCourseList(boolean status, MyCourseListBean data) {
        // A failed answer passes null, which show treats as no courses.
        show(status && data != null ? data.list : null);
    }

    /** One row a course: its name and the units done of all. */
    private void show(List<MyCourseListBean.Course> list) {
        // Cleared first, so a second answer replaces the rows instead of appending to them.
        courses.clear();
        if (list != null) {
            courses.addAll(list);
        }
        List<String> rows = new ArrayList<>();
        for (MyCourseListBean.Course course : courses) {
            // Example: name "Reading", finishedUnit 3 and totalUnit 10 give the row "Reading
            // 3/10".
            rows.add(course.name + "  " + course.finishedUnit + "/" + course.totalUnit);
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        // The empty text shows only while there are no courses, failed loads included.
        emptyView.setVisibility(courses.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
