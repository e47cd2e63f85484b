package com.ralvodor.module.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.community.post.PostRepliesContract;
import com.ralvodor.community.post.PostRepliesView;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.base.ReplyCallback;
import com.ralvodor.sharelibrary.bean.community.PostListBean;
import com.ralvodor.sharelibrary.bean.community.PostReply;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ToastUtil;

import java.util.List;

import base.app.util.SharedPrefs;

/**
 * The replies under a story: loads them page by page into the replies view, likes the story and
 * single replies, opens the reply editor and the share sheet. Replies tapped in the list go to the
 * event listener (own reply or someone else's).
 */
public class RepliesPresenter implements PostRepliesContract.Presenter {

    /** Replies per page; a shorter page means there are no more. */
    private static final int PAGE_SIZE = 10;
    /** The reply editor's request code (the screen reads its result under this code). */
    public static final int REQUEST_REPLY = 888;

    private final Context context;
    private PostRepliesView view;
    private PostRepliesContract.PostRepository repository;
    private PostRepliesContract.PostEventListener eventListener;

    private long storyId;
    private String title;
    protected String shareDescription;
    private String thumbnail;
    private String url;
    private int lastReplyId = -1;

    public RepliesPresenter(Context context) {
        this.context = context;
    }

    public void setStory(long storyId, String title, String description, String thumbnail, String url) {
        this.storyId = storyId;
        this.title = title;
        this.shareDescription = description;
        this.thumbnail = thumbnail;
        this.url = url;
    }

    public void attach(PostRepliesView view, PostRepliesContract.PostRepository repository,
                       PostRepliesContract.PostEventListener eventListener) {
        this.view = view;
        this.repository = repository;
        this.eventListener = eventListener;
    }

    /** Loads the first page. */
    @Override
    public void start() {
        lastReplyId = -1;
        repository.loadReplies(storyId, lastReplyId, PAGE_SIZE, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String content) {
                PostListBean result = JsonUtil.fromJson(content, PostListBean.class);
                if (result != null && result.isSuccess()) {
                    renderStoryList(result);
                }
            }
        });
    }

    @Override
    public void loadMore() {
        repository.loadReplies(storyId, lastReplyId, PAGE_SIZE, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String content) {
                PostListBean result = JsonUtil.fromJson(content, PostListBean.class);
                if (result != null && result.isSuccess()) {
                    List<PostReply> data = result.data;
                    moveCursor(data);
                    view.appendReplies(data, data != null && data.size() >= PAGE_SIZE);
                }
            }
        });
    }

    /** Shows a first page (the whole list is replaced). */
    protected void renderStoryList(PostListBean list) {
        List<PostReply> data = list.data;
        moveCursor(data);
        view.showReplies(list.totalCount, data, data != null && data.size() >= PAGE_SIZE);
    }

    private void moveCursor(List<PostReply> data) {
        if (data != null && !data.isEmpty()) {
            lastReplyId = data.get(data.size() - 1).replyId;
        }
    }

    /** Opens the reply editor; its result (the new reply) comes back to the screen. */
    @Override
    public void comment() {
        if (!checkLogin() || !(context instanceof Activity)) {
            return;
        }
        Intent intent = new Intent(context, PostQuickReplyActivity.class);
        intent.putExtra("replyid", "0");
        intent.putExtra("nick", "");
        intent.putExtra("INTENT_STORY_ID", storyId);
        ((Activity) context).startActivityForResult(intent, REQUEST_REPLY);
    }

    /** Likes the story, or takes the like back. */
    @Override
    public void like() {
        if (!checkLogin()) {
            return;
        }
        final boolean liked = !view.isLiked();
        final int count = view.getLikeCount();
        HttpCallback2 callback = new HttpCallback2() {
            @Override
            public void onSuccess(int id, String content) {
                BaseBean result = JsonUtil.fromJson(content, BaseBean.class);
                if (result != null && result.isSuccess()) {
                    view.setLikeState(liked, Math.max(0, count + (liked ? 1 : -1)));
                }
            }
        };
        if (liked) {
            repository.likeStory(storyId, callback);
        } else {
            repository.unlikeStory(storyId, callback);
        }
    }

    @Override
    public void share() {
        if (!(context instanceof Activity) || TextUtils.isEmpty(url)) {
            return;
        }
        ShareUtil.share((Activity) context, ShareUtil.ShareParams.create(title, shareDescription, thumbnail, url));
    }

    @Override
    public void likeReply(PostReply reply, final ReplyCallback<Void> callback) {
        if (reply == null || !checkLogin()) {
            return;
        }
        repository.likeReply(reply.replyId, resultCallback(callback));
    }

    @Override
    public void unlikeReply(PostReply reply, final ReplyCallback<Void> callback) {
        if (reply == null || !checkLogin()) {
            return;
        }
        repository.unlikeReply(reply.replyId, resultCallback(callback));
    }

    /** A reply in the list was tapped: the screen decides (menu for one's own, answer for others). */
    @Override
    public void onReplyClick(PostReply reply) {
        if (eventListener == null || reply == null) {
            return;
        }
        if (TextUtils.equals(SharedPrefs.getString("openid", ""), reply.memberid)) {
            eventListener.onOwnReplyClicked(reply);
        } else {
            eventListener.onReplyClicked(reply);
        }
    }

    private HttpCallback2 resultCallback(final ReplyCallback<Void> callback) {
        return new HttpCallback2() {
            @Override
            public void onSuccess(int id, String content) {
                BaseBean result = JsonUtil.fromJson(content, BaseBean.class);
                if (result != null && result.isSuccess() && callback != null) {
                    callback.onSuccess(null);
                }
            }
        };
    }

    private boolean checkLogin() {
        if (!LoginHelper.isLoggedIn()) {
            ToastUtil.show(context, R.string.login_please);
            return false;
        }
        return true;
    }
}
