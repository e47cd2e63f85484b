package com.ralvodor.module.habit.presenter;

import android.widget.AdapterView;
import android.widget.ListView;

import com.ralvodor.module.habit.view.ProgressStepView;

/**
 * What the habit detail screen asks of its presenter.
 */
public interface HabitDetailActions extends AdapterView.OnItemClickListener {

    /** The list of posts, then the daily steps and the avatars of those who joined. */
    void bindViews(ListView listView, ProgressStepView... extra);

    void loadDetail();

    /** Loads the next page of posts. */
    void refreshPosts();

    void reload();

    /** Joins the habit, or opens today's animation once joined. */
    void joinHabit();

    void openPlateList();

    void openInstructions();

    void openDaily();
}
