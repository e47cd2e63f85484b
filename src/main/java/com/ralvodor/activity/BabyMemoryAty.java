/*
 * Shows a baby's memories on the shared list screen and opens BigImageActivity for one of them.
 * classBean is fixed in processBundle and supplies the baby and checkin ids to both the list
 * request and the viewer. An onEventMainThread delivery of MemoryDeletedEvent makes the list load
 * again.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.bean.BabyMemoryBean;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.MemoryDeletedEvent;
import com.ralvodor.http.RequestParams;
import com.ralvodor.util.JsonUtil;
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
        // Without a CheckinClassBean extra, this falls back to ClassLifePresenter.currentClass,
        // which may itself be null. In that case putParams sends no ids.
        classBean = bean instanceof CheckinClassBean ? (CheckinClassBean) bean : ClassLifePresenter.currentClass;
    }

    @Override
    protected int getEndpoint() {
        return R.string.parent_memory_list;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.baby_memory_title);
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
        // Example: with three entries in "pics", the subtitle is baby_memory_count filled with the
        // date and 3. Without a "pics" array, the subtitle is just the date.
        return pics == null ? date : getString(R.string.baby_memory_count, date, pics.length());
    }

    /** Shows the memory's pictures and videos (BabyMemoryBean), each deletable by its memory id. */
    @Override
    protected void onItemClick(JSONObject item, int position) {
        // The row's JSON is parsed again as a BabyMemoryBean. A memory with no pictures opens
        // nothing.
        BabyMemoryBean memory = JsonUtil.fromJson(item.toString(), BabyMemoryBean.class);
        if (memory == null || memory.pics == null || memory.pics.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, BigImageActivity.class);
        intent.putExtra("BabyMemoryBean", memory);
        // The ids are copied into an ArrayList, the type putStringArrayListExtra takes.
        intent.putStringArrayListExtra("BabyMemoryID", new ArrayList<>(memory.ridList));
        // Without a class bean, the baby id comes from the row's own "babyid".
        intent.putExtra("babyId", classBean != null ? classBean.babyId : item.optString("babyid"));
        intent.putExtra("ATY_BABYMEMORY", true);
        // The viewer starts at the first picture.
        intent.putExtra("position", 0);
        startActivity(intent);
    }

    /** A memory deleted in the picture viewer leaves the list. */
    public void onEventMainThread(MemoryDeletedEvent event) {
        reload();
    }
}
