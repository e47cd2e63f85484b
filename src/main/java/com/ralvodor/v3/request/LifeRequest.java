/*
 * Sends growth-memory requests through HttpManager: adding a picture from a post or reply, and
 * deleting a memory. Each method builds RequestParams, names the endpoint by string resource and
 * hands the answer to the caller's callback.
 */
package com.ralvodor.v3.request;

import android.app.Activity;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;

/**
 * 宝宝成长记忆：加入图片、删除记忆。
 */
public class LifeRequest {

    /**
     * 把班级动态或回复中的一张图片加入成长记忆（LifePicAddParseBean）。
     *
     * @param targetId  图片所在的动态id或回复id
     * @param replyType "1"：targetId 是动态id "2"：targetId 是回复id
     * @param width     图片宽度（像素）
     * @param height    图片高度（像素）
     */
    public void addPicture(Activity activity, boolean showLoading, String picUrl, String targetId, String replyType,
                           int width, int height, String babyId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // The loading indicator is tied to the given activity and shown only when showLoading is
        // true.
        params.setShowLoading(activity, showLoading);
        params.put("babyid", babyId);
        params.put("pic", picUrl);
        params.put("type", replyType);
        params.put("id", targetId);
        // Sent as one "widthxheight" string: 640 and 480 give "640x480".
        params.put("size", width + "x" + height);
        HttpManager.getInstance().request(R.string.parent_lifetime_pic_add, params, callback);
    }

    /**
     * 删除一条成长记忆（MemoryBabyDeleteParseBean）。
     */
    public void deleteMemory(String babyId, String memoryId, HttpCallback callback) {
        // Never shows a loading indicator; uses the same endpoint as VideoRequester.deleteMemory.
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("babyid", babyId);
        params.put("id", memoryId);
        HttpManager.getInstance().request(R.string.parent_lifetime_delete, params, callback);
    }
}
