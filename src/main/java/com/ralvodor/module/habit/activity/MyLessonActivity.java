package com.ralvodor.module.habit.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.http.RequestParams;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.util.UrlRouter;

import org.json.JSONObject;

/**
 * The courses of the child ("babyid", "checkinid", else those of the "CheckinClassBean" extra);
 * signed out, all the courses. A tap opens the course's page.
 */
public class MyLessonActivity extends SimpleListActivity {

    private String babyId;
    private String checkinId;

    @Override
    protected void processBundle(Bundle savedInstanceState) {
        babyId = getIntent().getStringExtra("babyid");
        checkinId = getIntent().getStringExtra("checkinid");
        Object bean = getIntent().getExtras() == null ? null : getIntent().getExtras().get("CheckinClassBean");
        if (bean instanceof CheckinClassBean) {
            CheckinClassBean checkin = (CheckinClassBean) bean;
            babyId = TextUtils.isEmpty(babyId) ? checkin.babyId : babyId;
            checkinId = TextUtils.isEmpty(checkinId) ? checkin.checkinid : checkinId;
        }
    }

    @Override
    protected int getEndpoint() {
        if (!LoginHelper.isLoggedIn()) {
            return R.string.activity_course_list;
        }
        return LoginHelper.isParentVersion() ? R.string.parent_course_user_course_list : R.string.activity_user_course_list;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.userhome_course_default);
    }

    @Override
    protected boolean isPaged() {
        return false;
    }

    @Override
    protected void putParams(RequestParams params) {
        params.setCheckLogin(LoginHelper.isLoggedIn());
        params.put("babyId", babyId);
        params.put("checkinid", checkinId);
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        return text(item, "name", "title", "course_name");
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        return text(item, "progress", "desc", "summary");
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        String url = text(item, "url", "link");
        if (!url.isEmpty()) {
            UrlRouter.open(this, url);
        }
    }
}
