/*
 * Fetches a course's catalog through CourseInfoApi and parses the JSON into
 * HabitLessonCatalogBean. On success it keeps the bean in catalog and passes it to the view. A
 * parse failure, an unsuccessful answer or a network failure each end in showFail. openCourse
 * works from the stored catalog, so it does nothing until a load has succeeded. The click methods
 * only send tracking events.
 */
package com.ralvodor.module.habit.presenter;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.R;
import com.ralvodor.bean.HabitLessonCatalogBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.habit.activity.LessonWebActivity;
import com.ralvodor.module.habit.contract.LessonCatalogContract;
import com.ralvodor.module.habit.model.CourseInfoApi;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.JsonUtil;

/**
 * Loads a course's catalog (parent_course_user_course_info) for LessonCatalogActivity and records
 * what is tapped there; the banner continues the course at its first unit not done.
 */
public class LessonCatalogPresenter {

    private final Context context;
    private final LessonCatalogContract.CatalogView view;
    private final LessonCatalogContract.CatalogDataCallback api = new CourseInfoApi();
    /**
     * The last successful answer; a later failed load leaves it in place.
     */
    private HabitLessonCatalogBean catalog;

    public LessonCatalogPresenter(Context context, LessonCatalogContract.CatalogView view) {
        this.context = context;
        this.view = view;
    }

    /** Records that the catalog was shown. */
    public void start() {
        track(R.string.event_course_catalog);
    }

    public void loadCatalog(String courseId, String babyId, String checkinId) {
        // CourseInfoApi takes the baby, then the course, then the class.
        api.loadCatalog(true, babyId, courseId, checkinId, new HttpCallback2() {
            @Override
            public void onSuccess(int requestId, String response) {
                // fromJson yields null for a response it cannot parse, which falls through to
                // showFail.
                HabitLessonCatalogBean bean = JsonUtil.fromJson(response, HabitLessonCatalogBean.class);
                if (bean != null && bean.isSuccess()) {
                    catalog = bean;
                    view.showList(bean);
                } else {
                    view.showFail();
                }
            }

            @Override
            public void onFailure(int requestId, Throwable error) {
                view.showFail();
            }
        });
    }

    /** Opens the first unit not done yet (the first unit when all are done). */
    public void openCourse(Context c, String courseId, String babyId, String checkinId) {
        // Without loaded units there is nothing to open, so the tap is ignored.
        if (catalog == null || catalog.units == null || catalog.units.isEmpty()) {
            return;
        }
        // The first unit is the default for when every unit is done. Example: units done, done and
        // not done open the third; three done units open the first.
        HabitLessonCatalogBean.UnitInfo next = catalog.units.get(0);
        for (HabitLessonCatalogBean.UnitInfo unit : catalog.units) {
            if (!unit.isDone()) {
                next = unit;
                break;
            }
        }
        // The ids are passed on unchanged, along with the chosen unit's detailUrl as "weburl".
        IntentUtil.startActivity(c, new Intent(c, LessonWebActivity.class)
                .putExtra("courseid", courseId)
                .putExtra("babyid", babyId)
                .putExtra("checkinid", checkinId)
                .putExtra("weburl", next.detailUrl));
    }

    public void onBannerClick() {
        track(R.string.event_course_banner);
    }

    public void onFinishedUnitClick() {
        track(R.string.event_course_unit_done);
    }

    public void onUnfinishedUnitClick() {
        track(R.string.event_course_unit_todo);
    }

    public void onMoreClick() {
        track(R.string.event_course_more);
    }

    private void track(int event) {
        // The event name is the text of the string resource, read through the presenter's context.
        EventTracker2.trackEvent(context, context.getString(event));
    }
}
