package com.ralvodor.module.dailystory.storylist;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;

/**
 * The stories of a column (storyType: 0 bedtime stories, 1 wake-up songs, 2 parent-child videos)
 * and the column's albums. Each answer comes under its endpoint's id.
 */
public class StoryListRequest {

    /** One page of stories (DailyStoryListBean), pages counted from 1. */
    public void loadStoryList(int pageNo, int pageSize, int storyType, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        params.put("storyType", storyType);
        HttpManager.getInstance().request(R.string.feed_story_list, params, callback);
    }

    /** The column's albums (DailyStoryAlbumBean). */
    public void loadAlbumList(int storyType, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("storyType", storyType);
        HttpManager.getInstance().request(R.string.parent_album_list, params, callback);
    }
}
