/*
 * Groups four roles for the replies under a story. PostRepository makes the requests and answers
 * through HttpCallback. PostListView shows the results, PostEventListener takes reply clicks for
 * the page, and PostReplyActions is the side that PostRepliesView calls. bind hands an actions
 * object its view, repository and listener together in one call.
 */
package com.ralvodor.community.post;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.sharelibrary.base.ReplyCallback;
import com.ralvodor.sharelibrary.bean.community.PostReply;

import java.util.List;

/**
 * 故事（音频、视频帖子）下的评论：请求、评论列表上的操作与交给页面的点击。
 */
public class PostRepliesContract {

    /**
     * 评论与点赞的请求。
     */
    public interface PostRepository {
        /**
         * @param lastId     上一页最后一条评论的id，-1 取第一页
         * @param totalCount 每页条数
         */
        void loadReplies(long storyId, int lastId, int totalCount, HttpCallback callback);

        /**
         * Story ids are long and reply ids are int; liking and unliking are separate calls rather
         * than one toggle.
         */
        void likeStory(long storyId, HttpCallback callback);

        void unlikeStory(long storyId, HttpCallback callback);

        void likeReply(int replyId, HttpCallback callback);

        void unlikeReply(int replyId, HttpCallback callback);

        void saveReply(long storyId, String content, String pic, String picSize, HttpCallback callback);
    }

    /**
     * 评论被点击，由页面决定怎么做（自己的评论、别人的评论）。
     */
    public interface PostEventListener {
        void onOwnReplyClicked(PostReply reply);

        void onReplyClicked(PostReply reply);
    }

    /**
     * 评论区的显示，由 presenter 调用。
     */
    public interface PostListView {
        void onStoryLiked();

        void onStoryUnliked();

        /**
         * 第一页评论（替换已有的）。
         */
        void showList(int totalCount, List<PostReply> replies, boolean hasMore);

        /**
         * Adds a later page after the rows already shown; hasMore tells the view whether it may
         * load further.
         */
        void appendItems(List<PostReply> replies, boolean hasMore);
    }

    /**
     * 评论区上的操作，由 PostRepliesView 与页面调用。
     */
    public interface PostReplyActions {
        void setShareParams(long storyId, String shareUrl, String shareTitle, String shareImage, String shareDescription);

        void bind(PostListView listView, PostRepository repository, PostEventListener eventListener);

        void onAvatarClick(PostReply reply);

        void onChatClick(PostReply reply);

        void onPictureClick(PostReply reply);

        void onLoginCheck(PostReply reply);

        void onReplyAction(PostReply reply);

        void onCopyClick(PostReply reply);

        /**
         * The result comes back through ReplyCallback, so the caller can change that one reply's
         * row only after the call succeeds.
         */
        void likeReply(PostReply reply, ReplyCallback<Void> callback);

        void unlikeReply(PostReply reply, ReplyCallback<Void> callback);

        void likeStory();

        void unlikeStory();

        /**
         * 加载第一页评论
         */
        void loadFirstPage();

        /**
         * Called by the view's load-more listener to fetch the page after the rows already shown.
         */
        void loadMore();

        void shareStory();

        /**
         * 写评论
         */
        void onCommentClick();
    }
}
