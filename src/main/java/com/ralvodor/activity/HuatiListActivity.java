/*
 * Supplies the plate-specific pieces to SimpleListActivity: the endpoint, title and plate_id
 * parameter, plus the row texts and the tap action. The base class drives loading. In the
 * onListLoaded hook, the response's pinned "top" posts are inserted ahead of the page's items on
 * the first page only. Tapping a row passes the post's post_id and plate_id to
 * TopicDetailActivity.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The posts of a community plate ("plate_id", or the groupid of "classInfo"), its pinned ones
 * ("top") first; a tap opens the post.
 */
public class HuatiListActivity extends SimpleListActivity {

    /**
     * Resolved once in processBundle and sent with every page request.
     */
    private String plateId;

    @Override
    protected void processBundle(Bundle savedInstanceState) {
        plateId = getIntent().getStringExtra("plate_id");
        Object bean = getIntent().getExtras() == null ? null : getIntent().getExtras().get("classInfo");
        // The class's groupid is used only when "plate_id" is empty and "classInfo" really is a
        // CheckinClassBean; otherwise plateId stays as read.
        if (TextUtils.isEmpty(plateId) && bean instanceof CheckinClassBean) {
            plateId = ((CheckinClassBean) bean).groupid;
        }
    }

    @Override
    protected int getEndpoint() {
        return R.string.api_parent_plate_list_revision;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.huati_list_title);
    }

    @Override
    protected void putParams(RequestParams params) {
        params.put("plate_id", plateId);
    }

    @Override
    protected void onListLoaded(JSONObject root) {
        JSONArray top = root.optJSONArray("top");
        // Only page 1 gets the pinned posts, so later pages do not add them again.
        if (page == 1 && top != null) {
            // Walking from the end while inserting at 0 keeps their order: for top [A, B], B goes
            // in first, then A ahead of it, giving A, B, then the regular items.
            for (int i = top.length() - 1; i >= 0; i--) {
                items.add(0, top.optJSONObject(i));
            }
        }
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        return text(item, "title", "content");
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        return text(item, "nick", "summary", "createdatetime");
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        Intent intent = new Intent(this, TopicDetailActivity.class);
        intent.putExtra("post_id", text(item, "post_id"));
        intent.putExtra("plate_id", text(item, "plate_id"));
        startActivity(intent);
    }
}
