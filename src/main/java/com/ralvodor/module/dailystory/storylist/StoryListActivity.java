/*
 * Lists the stories of one kind on the shared simple-list screen. The base class asks this class
 * for the endpoint, the title, the request parameters and each row's texts, and calls back when a
 * row is tapped. The kind and the title come from the STORY_TYPE and TITLE extras of the launching
 * intent.
 */
package com.ralvodor.module.dailystory.storylist;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.story.StoryDetailParentActivity;

import org.json.JSONObject;

/**
 * The stories of one kind ("STORY_TYPE", titled "TITLE"); a tap opens the story.
 */
public class StoryListActivity extends SimpleListActivity {

    @Override
    protected int getEndpoint() {
        return R.string.feed_story_list;
    }

    @Override
    protected CharSequence getScreenTitle() {
        String title = getIntent().getStringExtra("TITLE");
        // Falls back to the generic story title when the launcher passed no TITLE extra.
        return title != null ? title : getString(R.string.story_title);
    }

    @Override
    protected void putParams(RequestParams params) {
        // Without a STORY_TYPE extra, the request asks for kind 0.
        params.put("storyType", getIntent().getIntExtra("STORY_TYPE", 0));
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        return text(item, "title");
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        return text(item, "shortIntro", "intro");
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        // Prefers storyId and otherwise uses id, which gives 0 when both are missing. albumId
        // becomes -1 when it is absent.
        StoryDetailParentActivity.start(this, item.optLong("storyId", item.optLong("id")), item.optLong("albumId", -1));
    }
}
