/*
 * Groups the interfaces for a habit lesson catalog: a data source that fetches the catalog by
 * baby, course and check-in ids, optionally from cache, and reports to an HttpCallback; a
 * presenter with loading, selection, lesson-start and lifecycle calls; and a view that shows
 * either failure or the catalog bean.
 */
package com.ralvodor.module.habit.contract;

import android.content.Context;

import com.ralvodor.bean.HabitLessonCatalogBean;
import com.ralvodor.http.HttpCallback;

/**
 * 习惯的课程目录相关Contract
 */
public class LessonCatalogContract {

    /**
     * 加载目录数据
     */
    public interface CatalogDataCallback {
        void loadCatalog(boolean useCache, String babyId, String courseId, String checkinId, HttpCallback callback);
    }

    public interface CatalogPresenter {
        void load();

        void selectLesson(String checkinId, String templateId, String subtaskId);

        void refresh();

        void reload();

        void onResume();

        void startLesson(Context c, String taskId, String subtaskId, String extra);

        void onDestroy();
    }

    public interface CatalogView {

        void showFail();

        void showList(HabitLessonCatalogBean bean);
    }
}
