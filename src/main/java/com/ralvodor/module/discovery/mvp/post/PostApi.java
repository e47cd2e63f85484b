/*
 * Sends discussion-post requests: the post, its replies, hot replies, its ad, and liking or
 * unliking a post or reply. Each method builds a fresh RequestParams, names the endpoint by a
 * string resource id, and sends it through the HttpManager singleton. The result goes only to the
 * callback passed in; nothing is returned or kept between calls. Where isAuth is taken, it becomes
 * the login check flag, while every like and cancel-like method sets that flag to false.
 */
package com.ralvodor.module.discovery.mvp.post;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;

public class PostApi {

    /**
     * 获取评论列表
     *
     * @param isNewPostId    为 true 时按 post_id 请求，否则按 post_old_id 请求
     * @param modifyItemTime 作为 lasttime 传给服务端
     */
    public void requestPostReplies(boolean isAuth,
                            String id, String oldId,
                            int page, boolean isAsc, long modifyItemTime,
                            boolean isNewPostId,
                            HttpCallback ascCallback, HttpCallback descCallback) {
        RequestParams params = new RequestParams();
        params.setCheckLogin(isAuth);
        // The page size is fixed at 20 no matter what the caller wants.
        params.put("page", page);
        params.put("pagesize", 20);
        //请求类型，正序排列填“asc”；倒序排列填“desc”
        params.put("order", isAsc ? "asc" : "desc");
        params.put("lasttime", modifyItemTime);

        // Both the endpoint and the key depend on this flag. A new id goes as post_id to the
        // replies endpoint, and an old id goes as post_old_id to the old-replies endpoint; the
        // other id is never sent.
        if (isNewPostId) {
            //新id
            params.put("post_id", id);
            // The params are the same in both branches; only the callback differs, so ascending
            // and descending responses can be routed to separate handlers. For example, isAsc
            // false sends order "desc" and answers descCallback.
            if (isAsc) {
                HttpManager.getInstance().request(R.string.api_parent_post_replies, params, ascCallback);
            } else {
                HttpManager.getInstance().request(R.string.api_parent_post_replies, params, descCallback);
            }
        } else {
            //旧id
            params.put("post_old_id", oldId);
            if (isAsc) {
                HttpManager.getInstance().request(R.string.api_parent_post_old_replies, params, ascCallback);
            } else {
                HttpManager.getInstance().request(R.string.api_parent_post_old_replies, params, descCallback);
            }
        }
    }

    /**
     * 热门评论
     */
    public void requestHotReplies(boolean isAuth, String id, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setCheckLogin(isAuth);
        // Uses the same endpoint as the paged reply list, but sends type "hot" with no page, size
        // or order, and only accepts a new post_id.
        params.put("type", "hot");
        params.put("post_id", id);
        HttpManager.getInstance().request(R.string.api_parent_post_replies, params, callback);
    }

    /**
     * 获取帖子详情
     */
    public void requestPostData(boolean isAuth, String id, String plateId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setCheckLogin(isAuth);
        params.put("post_id", id);
        params.put("plate_id", plateId);
        // no_replies is sent as the string "true", not as a boolean.
        params.put("no_replies", "true");
        HttpManager.getInstance().request(R.string.api_parent_post_data, params, callback);
    }

    /**
     * 获取帖子详情
     */
    public void requestV2PostData(boolean isAuth, String id, String plateId, HttpCallback callback) {
        // Same params as requestPostData; only the endpoint resource differs.
        RequestParams params = new RequestParams();
        params.setCheckLogin(isAuth);
        params.put("post_id", id);
        params.put("plate_id", plateId);
        params.put("no_replies", "true");
        HttpManager.getInstance().request(R.string.api_parent_v2_post_data, params, callback);
    }

    /**
     * 获取帖子的广告
     */
    public void requestAdByPostId(boolean isAuth, String plateId, String id, HttpCallback callback) {
        // Unlike requestPostData, the parameters here come in the order plateId, then id, so
        // swapping them at a call site sends the values under the wrong keys.
        RequestParams params = new RequestParams();
        params.setCheckLogin(isAuth);
        params.put("post_id", id);
        params.put("plate_id", plateId);
        HttpManager.getInstance().request(R.string.api_parent_ad_getAdByPostId, params, callback);
    }

    /**
     * 点赞回复
     */
    public void likeReply(String postId, String plateId, String replyId, HttpCallback2 callback) {
        RequestParams params = new RequestParams();
        params.setCheckLogin(false);
        params.put("post_id", postId);
        params.put("plate_id", plateId);
        params.put("replyid", replyId);
        HttpManager.getInstance().request(R.string.api_like_reply, params, callback);
    }

    public void cancelLikeReply(String postId, String plateId, String replyId, HttpCallback2 callback) {
        // Mirrors likeReply with the same three params, and differs only in the endpoint.
        RequestParams params = new RequestParams();
        params.setCheckLogin(false);
        params.put("post_id", postId);
        params.put("plate_id", plateId);
        params.put("replyid", replyId);
        HttpManager.getInstance().request(R.string.api_like_cancelLike_reply, params, callback);
    }

    /**
     * 点赞
     */
    public void likePost(String postId, String plateId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setCheckLogin(false);
        params.put("post_id", postId);
        params.put("plate_id", plateId);
        HttpManager.getInstance().request(R.string.api_like_post, params, callback);
    }

    public void cancelLikePost(String postId, String plateId, HttpCallback callback) {
        // Mirrors likePost with the same params, and differs only in the endpoint.
        RequestParams params = new RequestParams();
        params.setCheckLogin(false);
        params.put("post_id", postId);
        params.put("plate_id", plateId);
        HttpManager.getInstance().request(R.string.api_like_cancelLike_post, params, callback);
    }

}
