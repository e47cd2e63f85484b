package com.ralvodor.activity;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.util.UrlRouter;

import org.json.JSONObject;

/**
 * How the user's kindergarten applications stand: one row per application with its state; a tap
 * opens its page when it has one.
 */
public class ApplicationProgressAty extends SimpleListActivity {

    @Override
    protected int getEndpoint() {
        return R.string.enroll_bind_info;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.application_progress_title);
    }

    @Override
    protected boolean isPaged() {
        return false;
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        return text(item, "kindergartenname", "name", "title");
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        return text(item, "statusText", "status_text", "progress", "status");
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        String url = text(item, "url", "link");
        if (!url.isEmpty()) {
            UrlRouter.open(this, url);
        }
    }
}
