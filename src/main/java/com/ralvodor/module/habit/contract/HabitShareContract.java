/*
 * Declares the contract for a habit-sharing list screen. The presenter is initialised with an
 * Activity, loads, refreshes and pages habits from a Context, and reacts to a tapped habit. The
 * view receives an adapter and switches between loading, empty, list and retry-capable failure
 * states.
 */
package com.ralvodor.module.habit.contract;

import android.app.Activity;
import android.content.Context;

import com.ralvodor.module.habit.adapter.HabitListAdapter;
import com.ralvodor.module.habit.model.bean.HabitListParseBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;

public interface HabitShareContract {
    interface ShareDoneCallback {
        void onDone();
    }

    interface ShareView {
        void setAdapter(HabitListAdapter adapter);

        void showLoadView(boolean loading);

        void showEmptyView();

        void showListView();

        void showFailView(CusRelativeLayout.RetryListener callback);
    }

    interface SharePresenter {
        void init(Activity act);

        void loadHabits(Context context);

        void onHabitClick(HabitListParseBean.Habits bean);

        void refresh(Context context);

        void loadMore(Context context);
    }
}
