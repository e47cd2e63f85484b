package com.ralvodor.module.habit.activity;

import android.content.Intent;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.http.RequestParams;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The habits of one of the user's babies: first the baby is picked (skipped when there is one),
 * then its habits are listed; a tap opens the habit.
 */
public class HabitBabySelectActivity extends SimpleListActivity {

    private final List<CheckinClassBean> babies = new ArrayList<>();
    private CheckinClassBean baby;

    @Override
    protected int getEndpoint() {
        return R.string.parent_habit_listv2;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.h7_habit_baby_title);
    }

    @Override
    protected boolean isPaged() {
        return false;
    }

    @Override
    protected void processBiz() {
        for (CheckinClassBean bean : MapConfig.babyCheckinClassList) {
            if (bean != null && bean.getBabyId() != 0) {
                babies.add(bean);
            }
        }
        if (babies.size() == 1) {
            selectBaby(babies.get(0));
        } else {
            showBabies();
        }
    }

    private void showBabies() {
        baby = null;
        setTitleText(getScreenTitle());
        items.clear();
        for (CheckinClassBean bean : babies) {
            JSONObject row = new JSONObject();
            try {
                row.put("title", bean.babyName);
                row.put("classname", bean.classname);
            } catch (Exception ignored) {
                // put only fails on a bad number
            }
            items.add(row);
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    private void selectBaby(CheckinClassBean bean) {
        baby = bean;
        setTitleText(getString(R.string.h7_habit_of, bean.babyName));
        items.clear();
        adapter.notifyDataSetChanged();
        reload();
    }

    @Override
    protected void putParams(RequestParams params) {
        params.put("checkinid", baby.checkinid);
        params.put("babyid", baby.babyId);
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        return text(item, "title", "name");
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        return baby == null ? text(item, "classname") : text(item, "progress", "status");
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        if (baby == null) {
            selectBaby(babies.get(position));
            return;
        }
        Intent intent = new Intent(this, HabitInfoDetailActivity.class);
        intent.putExtra("checkinid", baby.checkinid);
        intent.putExtra("HABIT_TASKID", text(item, "taskid"));
        intent.putExtra("HABIT_TEMPLATEID", text(item, "templateid"));
        intent.putExtra("babyid", baby.babyId);
        intent.putExtra("BABY_NAME", baby.babyName);
        intent.putExtra("classname", baby.classname);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (baby != null && babies.size() > 1) {
            showBabies();
        } else {
            super.onBackPressed();
        }
    }
}
