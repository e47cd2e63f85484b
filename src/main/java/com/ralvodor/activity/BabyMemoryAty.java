package com.ralvodor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.http.RequestParams;
import com.ralvodor.v3.present.ClassLifePresenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The baby's memories (the class's pictures kept for the baby of "CheckinClassBean", else of the
 * class in view), newest first; a tap shows a memory's pictures.
 */
public class BabyMemoryAty extends SimpleListActivity {

    private CheckinClassBean classBean;

    @Override
    protected void processBundle(Bundle savedInstanceState) {
        Object bean = getIntent().getExtras() == null ? null : getIntent().getExtras().get("CheckinClassBean");
        classBean = bean instanceof CheckinClassBean ? (CheckinClassBean) bean : ClassLifePresenter.currentClass;
    }

    @Override
    protected int getEndpoint() {
        return R.string.parent_memory_list;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.h7_memory_title);
    }

    @Override
    protected void putParams(RequestParams params) {
        if (classBean != null) {
            params.put("babyid", classBean.babyId);
            params.put("checkinid", classBean.checkinid);
        }
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        return text(item, "content", "title", "createdatetime");
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        JSONArray pics = item.optJSONArray("pics");
        String date = text(item, "createdatetime", "date");
        return pics == null ? date : getString(R.string.h7_memory_count, date, pics.length());
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        JSONArray pics = item.optJSONArray("pics");
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; pics != null && i < pics.length(); i++) {
            urls.add(pics.optString(i));
        }
        if (urls.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, BigImageActivity.class);
        intent.putExtra("pics", urls);
        intent.putExtra("position", 0);
        startActivity(intent);
    }
}
