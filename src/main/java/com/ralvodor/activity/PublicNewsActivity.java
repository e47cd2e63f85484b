/*
 * Supplies SimpleListActivity with the endpoint, title, "id" parameter and row texts for one
 * public account's messages. Before the list loads, processBiz marks the account's messages read
 * in the local MessageDbCache for the stored openid. It then posts ChatNewMessageEvent so
 * subscribers learn of the change.
 */
package com.ralvodor.activity;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.RequestParams;
import com.ralvodor.igexin.MessageDbCache;
import com.ralvodor.util.UrlRouter;

import org.json.JSONObject;

import base.app.util.SharedPrefs;

/**
 * The messages of a public account ("id", its "name" as title); a tap opens a message's link.
 */
public class PublicNewsActivity extends SimpleListActivity {

    /** The account's messages are read once their list opens. */
    @Override
    protected void processBiz() {
        MessageDbCache.getInstance().markPublicMessagesRead(SharedPrefs.getString("openid", ""),
                String.valueOf(getIntent().getIntExtra("id", -1)));
        EventBus.post(new ChatNewMessageEvent());
        super.processBiz();
    }

    @Override
    protected int getEndpoint() {
        return R.string.parent_public_news;
    }

    @Override
    protected CharSequence getScreenTitle() {
        String name = getIntent().getStringExtra("name");
        return name != null ? name : getString(R.string.public_news_title);
    }

    @Override
    protected void putParams(RequestParams params) {
        params.put("id", getIntent().getIntExtra("id", -1));
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        return text(item, "title", "content");
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        String title = text(item, "title");
        // Without a title, the content already serves as the row title, so the subtitle uses the
        // time fields instead of repeating the content.
        return title.isEmpty() ? text(item, "createdatetime", "time") : text(item, "content", "createdatetime");
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        String url = text(item, "url", "link");
        // Items with neither "url" nor "link" do nothing when tapped.
        if (!url.isEmpty()) {
            UrlRouter.open(this, url);
        }
    }
}
