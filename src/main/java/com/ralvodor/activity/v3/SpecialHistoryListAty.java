/*
 * Lists past special topics from the topic history endpoint, using the paging of
 * SimpleListActivity, and opens a topic when its row is tapped.
 */
package com.ralvodor.activity.v3;

import android.content.Intent;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.module.discovery.activity.SpecialTopicActivity;

import org.json.JSONObject;

/**
 * The past special topics, newest first; a tap opens the topic.
 */
public class SpecialHistoryListAty extends SimpleListActivity {

    @Override
    protected int getEndpoint() {
        return R.string.api_parent_v1_topic_history;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.special_history_title);
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        // Uses the title, falling back to name; the second line uses the summary, falling back to
        // the creation time.
        return text(item, "title", "name");
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        return text(item, "summary", "createdatetime");
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        Intent intent = new Intent(this, SpecialTopicActivity.class);
        // Uses topicid if present, else id, else 0, because optInt gives 0 when neither key
        // exists.
        intent.putExtra("topicid", item.optInt("topicid", item.optInt("id")));
        startActivity(intent);
    }
}
