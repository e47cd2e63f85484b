package com.ralvodor.module.habit.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;

import org.json.JSONObject;

/**
 * A habit the baby ("babyid", "BABY_NAME") is forming in a class ("checkinid"): the task
 * ("HABIT_TASKID", "HABIT_TEMPLATEID"), how many days are done, and today's steps. A tap on a step
 * not yet done checks it off.
 */
public class HabitInfoDetailActivity extends SimpleListActivity {

    private TextView headerView;

    @Override
    protected int getEndpoint() {
        return R.string.parent_habit_detail;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.h7_habit_title);
    }

    @Override
    protected boolean isPaged() {
        return false;
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        headerView = new TextView(this);
        int padding = DensityUtil.dip2px(this, 16);
        headerView.setPadding(padding, padding, padding, padding);
        headerView.setTextColor(0xFF333333);
        listView.addHeaderView(headerView, null, false);
    }

    @Override
    protected void putParams(RequestParams params) {
        params.put("checkinid", getIntent().getStringExtra("checkinid"));
        params.put("templateid", getIntent().getStringExtra("HABIT_TEMPLATEID"));
        params.put("taskid", getIntent().getStringExtra("HABIT_TASKID"));
        params.put("babyid", getIntent().getStringExtra("babyid"));
    }

    @Override
    protected void onListLoaded(JSONObject root) {
        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            return;
        }
        String title = text(data, "title", "name");
        if (!title.isEmpty()) {
            setTitleText(title);
        }
        String baby = getIntent().getStringExtra("BABY_NAME");
        StringBuilder header = new StringBuilder();
        if (!TextUtils.isEmpty(baby)) {
            header.append(baby).append('\n');
        }
        header.append(getString(R.string.h7_habit_progress, data.optInt("days_done"), data.optInt("days_total")));
        String intro = text(data, "intro", "description");
        if (!intro.isEmpty()) {
            header.append("\n\n").append(intro);
        }
        headerView.setText(header);
        headerView.setVisibility(View.VISIBLE);
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        return text(item, "title", "name");
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        return getString(item.optInt("finished") == 1 ? R.string.h7_habit_done : R.string.h7_habit_todo);
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        if (item.optInt("finished") == 1) {
            return;
        }
        RequestParams params = new RequestParams();
        params.setShowLoading(this, true);
        params.put("checkinid", getIntent().getStringExtra("checkinid"));
        params.put("subtaskid", text(item, "subtaskid", "id"));
        params.put("babyid", getIntent().getStringExtra("babyid"));
        params.put("duration", "0");
        HttpManager.getInstance().request(R.string.parent_habit_finish, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                BaseBean result = JsonUtil.fromJson(response, BaseBean.class);
                if (result != null && result.isSuccess()) {
                    ToastUtil.show(HabitInfoDetailActivity.this, R.string.h7_habit_checked);
                    reload();
                } else if (result != null && !TextUtils.isEmpty(result.errmsg)) {
                    ToastUtil.show(HabitInfoDetailActivity.this, result.errmsg);
                }
            }
        });
    }
}
