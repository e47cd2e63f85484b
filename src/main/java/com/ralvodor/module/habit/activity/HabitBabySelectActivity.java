/*
 * Uses one ListView for two stages: first the babies from MapConfig.babyCheckinClassList, then the
 * habits of the picked baby. The field baby marks the stage, null while picking, and decides what
 * a row tap means, what back does, and which ids the activity reports as a HabitListView.
 * selectBaby installs an empty HabitListAdapter and starts a HabitListLoader built on this view.
 * The handler from getCallback then fills the shared habits list.
 */
package com.ralvodor.module.habit.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.habit.adapter.HabitListAdapter;
import com.ralvodor.module.habit.model.HabitListLoader;
import com.ralvodor.module.habit.model.bean.HabitListParseBean;
import com.ralvodor.module.habit.presenter.HabitListView;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The habits of one of the user's babies: first the baby is picked (skipped when there is one),
 * then HabitListLoader lists its habits; a tap opens the habit.
 */
public class HabitBabySelectActivity extends SimpleTitleActivity implements HabitListView {

    /**
     * Filled once in processBiz; its order is the order of the baby rows, so a row position
     * indexes it.
     */
    private final List<CheckinClassBean> babies = new ArrayList<>();
    private final List<HabitListParseBean.Habits> habits = new ArrayList<>();
    private CheckinClassBean baby;
    private HabitListAdapter habitAdapter;
    private ListView listView;
    private TextView emptyView;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_simple_list);
    }

    @Override
    protected void findViewById() {
        setupTitle(R.string.habit_baby_title);
        listView = mFindViewById(R.id.list);
        emptyView = mFindViewById(R.id.text_empty);
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // While no baby is picked the rows are babies; afterwards they are habits, so the
                // same position points into a different list.
                if (baby == null) {
                    selectBaby(babies.get(position));
                } else {
                    openHabit(habits.get(position));
                }
            }
        });
    }

    @Override
    protected void processBiz() {
        for (CheckinClassBean bean : MapConfig.babyCheckinClassList) {
            // Null entries and babies whose getBabyId() is 0 are left out.
            if (bean != null && bean.getBabyId() != 0) {
                babies.add(bean);
            }
        }
        // With exactly one baby, its habits open at once. With none or several, the baby list
        // shows; with none it is empty and the empty text shows.
        if (babies.size() == 1) {
            selectBaby(babies.get(0));
        } else {
            showBabies();
        }
    }

    private void showBabies() {
        // Clearing baby returns taps and back to the baby stage.
        baby = null;
        setTitleText(getString(R.string.habit_baby_title));
        List<String> names = new ArrayList<>();
        for (CheckinClassBean bean : babies) {
            // A row reads the baby's name, two spaces, then the class name, or nothing when the
            // class name is null.
            names.add(bean.babyName + "  " + (bean.classname == null ? "" : bean.classname));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        emptyView.setVisibility(babies.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void selectBaby(CheckinClassBean bean) {
        baby = bean;
        setTitleText(getString(R.string.habit_of, bean.babyName));
        // Old habits are dropped before the new adapter is set, so the list starts empty until the
        // answer comes.
        habits.clear();
        habitAdapter = new HabitListAdapter(this, habits);
        listView.setAdapter(habitAdapter);
        emptyView.setVisibility(View.GONE);
        new HabitListLoader(this).onDone();
    }

    private void openHabit(HabitListParseBean.Habits habit) {
        Intent intent = new Intent(this, HabitInfoDetailActivity.class);
        // The extras carry both the picked baby and the habit, which HabitInfoDetailActivity
        // reads.
        intent.putExtra("checkinid", baby.checkinid);
        intent.putExtra("HABIT_TASKID", habit.taskid);
        intent.putExtra("HABIT_TEMPLATEID", habit.templateid);
        intent.putExtra("babyid", baby.babyId);
        intent.putExtra("BABY_NAME", baby.babyName);
        intent.putExtra("classname", baby.classname);
        intent.putExtra("kindergartennametemp", baby.kindergartenname);
        startActivity(intent);
    }

    /**
     * Both ids come from baby, so they are only valid after selectBaby.
     */
    @Override
    public String getCheckinId() {
        return baby.checkinid;
    }

    @Override
    public String getBabyId() {
        return baby.babyId;
    }

    @Override
    public HttpCallback getCallback() {
        return new HttpCallback2() {
            @Override
            public void onSuccess(int requestId, String response) {
                HabitListParseBean bean = JsonUtil.fromJson(response, HabitListParseBean.class);
                if (bean == null || !bean.isSuccess()) {
                    if (bean != null && !TextUtils.isEmpty(bean.errmsg)) {
                        ToastUtil.show(HabitBabySelectActivity.this, bean.errmsg);
                    }
                    return;
                }
                // Only a successful answer replaces the habits; a failed one keeps the current
                // rows and shows errmsg if there is one.
                habits.clear();
                if (bean.list != null) {
                    habits.addAll(bean.list);
                }
                habitAdapter.setData(habits);
                emptyView.setVisibility(habits.isEmpty() ? View.VISIBLE : View.GONE);
            }
        };
    }

    @Override
    public void onBackPressed() {
        // With several babies, back returns from the habits to the baby list; with one baby, or
        // while picking, it leaves the screen.
        if (baby != null && babies.size() > 1) {
            showBabies();
        } else {
            super.onBackPressed();
        }
    }
}
