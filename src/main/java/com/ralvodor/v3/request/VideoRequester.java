/*
 * Sends growth-memory requests for videos through HttpManager, with no loading indicator: adding a
 * post's video and deleting a memory.
 */
package com.ralvodor.v3.request;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;

/**
 * 宝宝成长记忆中的视频：加入、删除。
 */
public class VideoRequester {

    /**
     * 把班级动态中的视频加入成长记忆（LifePicAddParseBean）。
     */
    public void addToMemory(String babyId, String videoUrl, String timelineId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("babyid", babyId);
        // Unlike a picture, a video is sent with no type or size, only its url and the post id.
        params.put("video", videoUrl);
        params.put("id", timelineId);
        HttpManager.getInstance().request(R.string.parent_lifetime_vedio_add, params, callback);
    }

    /**
     * 删除一条成长记忆（MemoryBabyDeleteParseBean）。
     */
    public void deleteMemory(String babyId, String memoryId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("babyid", babyId);
        params.put("id", memoryId);
        // The same endpoint and parameters as LifeRequest.deleteMemory.
        HttpManager.getInstance().request(R.string.parent_lifetime_delete, params, callback);
    }
}
