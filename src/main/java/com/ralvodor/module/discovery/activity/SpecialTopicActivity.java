package com.ralvodor.module.discovery.activity;

import android.content.Intent;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.http.RequestParams;

import org.json.JSONObject;

/**
 * A special topic ("topicid"): its title and the posts gathered in it; a tap opens a post. An
 * expert's page lists the expert's posts the same way.
 */
public class SpecialTopicActivity extends SimpleListActivity {

    @Override
    protected int getEndpoint() {
        return R.string.api_parent_v1_topic;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.special_topic_title);
    }

    /** The extra, and the param, that names whose posts are listed. */
    protected String getIdKey() {
        return "topicid";
    }

    @Override
    protected void putParams(RequestParams params) {
        params.put(getIdKey(), getIntent().getIntExtra(getIdKey(), 0));
        params.put("page_size", PAGE_SIZE);
    }

    @Override
    protected void onListLoaded(JSONObject root) {
        JSONObject data = root.optJSONObject("data");
        JSONObject topic = data != null ? data.optJSONObject("topic") : null;
        if (topic != null && !topic.optString("title").isEmpty()) {
            setTitleText(topic.optString("title"));
        }
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        return text(item, "title", "content");
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        return text(item, "summary", "nick");
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        Intent intent = new Intent(this, TopicDetailActivity.class);
        intent.putExtra("post_id", text(item, "post_id"));
        intent.putExtra("plate_id", text(item, "plate_id"));
        startActivity(intent);
    }
}
