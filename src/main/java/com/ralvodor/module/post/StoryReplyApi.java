/*
 * Sends the story and reply requests used by the replies screen: each method fills a fresh
 * RequestParams with the loading indicator turned off, then hands it to the shared HttpManager
 * under a string-resource request key. The caller's callback gets the response. No state is kept
 * between calls, so the methods can be called in any order.
 */
package com.ralvodor.module.post;

import com.ralvodor.R;
import com.ralvodor.community.post.PostRepliesContract;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;

public class StoryReplyApi implements PostRepliesContract.PostRepository {

    @Override
    public void loadReplies(long storyId, int lastId, int totalCount, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("storyId", storyId);
        // A lastId of -1 asks for the first page, so the key is left out of the request; any other
        // value is sent to page after that reply.
        if (lastId != -1) {
            params.put("lastId", lastId);
        }
        HttpManager.getInstance().request(R.string.parent_story_reply_list, params, callback);
    }

    @Override
    public void likeStory(long storyId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("storyId", storyId);
        HttpManager.getInstance().request(R.string.parent_story_like, params, callback);
    }

    @Override
    public void likeReply(int replyId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("replyId", replyId);
        HttpManager.getInstance().request(R.string.parent_story_reply_like, params, callback);
    }

    @Override
    public void unlikeStory(long storyId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("storyId", storyId);
        HttpManager.getInstance().request(R.string.parent_story_unlike, params, callback);
    }

    @Override
    public void unlikeReply(int replyId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("replyId", replyId);
        HttpManager.getInstance().request(R.string.parent_story_reply_unlike, params, callback);
    }

    @Override
    public void saveReply(long storyId, String content, String pic, String picSize, HttpCallback callback) {
        // Null content, picture or picture size is replaced by an empty string, so all four fields
        // are always sent, e.g. a text-only reply goes out with pic and picSize set to "".
        content = content == null ? "" : content;
        pic = pic == null ? "" : pic;
        picSize = picSize == null ? "" : picSize;
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("storyId", storyId);
        params.put("content", content);
        params.put("pic", pic);
        params.put("picSize", picSize);
        HttpManager.getInstance().request(R.string.parent_story_reply_save, params, callback);
    }

}
