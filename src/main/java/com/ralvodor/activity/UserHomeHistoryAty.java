/*
 * Supplies SimpleListActivity with the member-posts endpoint, the "targetid" parameter and row
 * texts for a member's posts. The title is a fixed string for one's own posts and the passed
 * "username" otherwise. A tap opens TopicDetailActivity with the post and plate ids joined into
 * one id.
 */
package com.ralvodor.activity;

import android.content.Intent;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;

import org.json.JSONObject;

/**
 * A member's community posts ("targetid"; "username" names them, "isMyself" for one's own),
 * newest first; a tap opens the post.
 */
public class UserHomeHistoryAty extends SimpleListActivity {

    @Override
    protected int getEndpoint() {
        return R.string.parent_member_posts;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getIntent().getBooleanExtra("isMyself", false) ? getString(R.string.userhome_history_default)
                : getIntent().getStringExtra("username");
    }

    @Override
    protected void putParams(RequestParams params) {
        params.put("targetid", getIntent().getStringExtra("targetid"));
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        return text(item, "title", "content");
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        return text(item, "platename");
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        Intent intent = new Intent(this, TopicDetailActivity.class);
        // Both ids are packed into one string with a triple underscore, e.g. postid 12 and plateid
        // 3 give "12___3".
        intent.putExtra("id", text(item, "postid") + "___" + text(item, "plateid"));
        intent.putExtra("COMMUNITY_IS_NEW", true);
        startActivity(intent);
    }
}
