/*
 * Lists the pinned posts of a class and opens ClassChatDetailActivity for one of them. An item may
 * wrap its post in a "data" object. The title, subtitle and click handler all read from that
 * object when it is present, and from the item itself otherwise.
 */
package com.ralvodor.activity;

import android.content.Intent;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.http.RequestParams;

import org.json.JSONObject;

/**
 * All the pinned posts of a class ("checkinid"); a tap opens the post.
 */
public class ClassChatAllTopListAty extends SimpleListActivity {

    @Override
    protected int getEndpoint() {
        return R.string.parent_timeline_top;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.classchat_alltop_title);
    }

    @Override
    protected void putParams(RequestParams params) {
        params.put("checkinid", getIntent().getStringExtra("checkinid"));
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        JSONObject data = item.optJSONObject("data");
        return text(data != null ? data : item, "title", "content");
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        JSONObject data = item.optJSONObject("data");
        return text(data != null ? data : item, "nick", "createdatetime");
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        JSONObject data = item.optJSONObject("data");
        JSONObject post = data != null ? data : item;
        // Only timelineid and checkinid are set. The detail screen loads everything else by those
        // two ids.
        CheckinClassBean classInfo = new CheckinClassBean();
        classInfo.timelineid = text(post, "timelineid");
        classInfo.checkinid = text(post, "checkinid");
        Intent intent = new Intent(this, ClassChatDetailActivity.class);
        intent.putExtra("classInfo", classInfo);
        // The detail screen puts this text on its back button.
        intent.putExtra("backString", getString(R.string.classchat_alltop_title));
        startActivity(intent);
    }
}
