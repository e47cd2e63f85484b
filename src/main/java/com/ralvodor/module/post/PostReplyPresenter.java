/*
 * Runs the reply section of a post screen. The screen hands in the view, repository and event
 * listener through bind, and the story id and share fields through setShareParams. Both calls must
 * come before any like, load or share call, because those read the fields without null checks.
 * Like and unlike actions first pass a network-then-login check, then call the repository, and act
 * only when the response parses to a BaseBean that reports success. Reply paging keeps lastReplyId
 * as a cursor: loadFirstPage resets it, each loaded page moves it to its last reply, and loadMore
 * sends it back. Click handlers gate chat and comment on login state and launch chat, quick-reply
 * or picture screens by intent.
 */
package com.ralvodor.module.post;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.activity.BigImageActivity;
import com.ralvodor.community.post.PostRepliesContract.PostEventListener;
import com.ralvodor.community.post.PostRepliesContract.PostListView;
import com.ralvodor.community.post.PostRepliesContract.PostRepository;
import com.ralvodor.community.post.PostRepliesContract.PostReplyActions;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.base.ReplyCallback;
import com.ralvodor.sharelibrary.bean.community.PostListBean;
import com.ralvodor.sharelibrary.bean.community.PostReply;
import com.ralvodor.util.ClipboardUtil;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ToastUtil;
import com.easemob.util.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 帖子回复部分公用Presenter
 */
public class PostReplyPresenter implements PostReplyActions {

    /**
     * Receives the rendered reply pages and the story liked/unliked state; it is null until bind
     * is called.
     */
    PostListView listView;

    PostRepository repository;

    PostEventListener eventListener;

    Context context;

    int replyCount;

    /**
     * Post id used by the story like calls, by reply loading and by the quick-reply intent; only
     * setShareParams sets it.
     */
    long storyId;

    /**
     * Read only by shareStory; an empty description stops sharing altogether.
     */
    String shareDescription;

    String shareUrl;
    String shareTitle;
    String shareImage;

    /**
     * The context is used for toasts, login prompts and intents; shareStory and openQuickReply do
     * nothing unless it is an Activity.
     */
    public PostReplyPresenter(Context context) {
        this.context = context;
    }

    /**
     * 设置分享参数
     */
    @Override
    public void setShareParams(long storyId, String shareUrl, String shareTitle, String shareImage, String shareDescription) {
        this.storyId = storyId;
        this.shareDescription = shareDescription;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
        this.shareImage = shareImage;
    }

    @Override
    public void bind(PostListView listView, PostRepository repository, PostEventListener eventListener) {
        this.listView = listView;
        this.repository = repository;
        this.eventListener = eventListener;
    }

    @Override
    public void onAvatarClick(PostReply data) {
        if (data == null) {
            return;
        }
        if (isMemberBlocked(data.memberid)) {
            return;
        }
    }

    @Override
    public void onChatClick(PostReply data) {
        Context context = this.context;
        // Any login state of zero or below counts as logged out and sends the user to login
        // instead of the chat.
        if (LoginHelper.getLoginState() <= 0) {
            LoginHelper.startLogin(context, 1);
        } else {
            openPrivateChat(data);
        }
    }

    @Override
    public void onPictureClick(PostReply data) {
        // Opens the reply's single picture in the full-screen image viewer.
        showReplyPicture(data);
    }

    @Override
    public void onLoginCheck(PostReply data) {
        Context context = this.context;
        if (LoginHelper.getLoginState() <= 0) {
            LoginHelper.startLogin(context, 1);
        }
    }

    @Override
    public void onReplyAction(final PostReply data) {
    }

    @Override
    public void onCopyClick(PostReply data) {
        Context context = this.context;
        // Copies the reply text to the clipboard and confirms with a toast; data must be non-null
        // because content is read directly.
        String content = data.content;
        ClipboardUtil.copy(content, context);
        ToastUtil.show(context, R.string.chatdetail_copyed);
    }

    @Override
    public void likeReply(PostReply reply, final ReplyCallback<Void> callback) {
        // When the check fails it has already shown a toast, so returning here makes no request
        // and never calls the callback.
        if (!checkLoginAndNetwork(context)) {
            return;
        }
        repository.likeReply(reply.replyId, new HttpCallback2() {
            @Override
            public void onSuccess(int errno, String content) {
                // Unparseable content yields null, and a null or unsuccessful result leaves the
                // callback uncalled.
                BaseBean result = JsonUtil.fromJson(content, BaseBean.class);
                boolean success = result != null && result.isSuccess();
                if (success) {
                    if (callback != null) {
                        // The callback is typed Void, so null is the only value passed on success.
                        callback.onSuccess(null);
                    }
                }
            }
        });
    }

    @Override
    public void unlikeReply(PostReply reply, final ReplyCallback<Void> callback) {
        if (!checkLoginAndNetwork(context)) {
            return;
        }
        repository.unlikeReply(reply.replyId, new HttpCallback2() {
            @Override
            public void onSuccess(int errno, String content) {
                BaseBean result = JsonUtil.fromJson(content, BaseBean.class);
                boolean success = result != null && result.isSuccess();
                if (success) {
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                }
            }
        });
    }

    @Override
    public void likeStory() {
        if (!checkLoginAndNetwork(context)) {
            return;
        }
        // Uses the storyId from setShareParams; a story id of zero is sent as is if that call was
        // skipped.
        repository.likeStory(storyId, new HttpCallback2() {
            @Override
            public void onSuccess(int errno, String content) {
                BaseBean result = JsonUtil.fromJson(content, BaseBean.class);
                boolean success = result != null && result.isSuccess();
                if (success) {
                    // Only a successful response flips the view's liked state, so a failed request
                    // leaves the UI unchanged.
                    listView.onStoryLiked();
                }
            }
        });
    }

    @Override
    public void unlikeStory() {
        if (!checkLoginAndNetwork(context)) {
            return;
        }
        repository.unlikeStory(storyId, new HttpCallback2() {
            @Override
            public void onSuccess(int errno, String content) {
                BaseBean result = JsonUtil.fromJson(content, BaseBean.class);
                boolean success = result != null && result.isSuccess();
                if (success) {
                    listView.onStoryUnliked();
                }
            }
        });
    }

    // 最后一条已加载回复的id，-1 表示从第一页加载
    int lastReplyId = 0;

    /**
     * Page size sent to the server, and also the threshold that decides whether another page may
     * exist.
     */
    final int pageSize = 10;

    @Override
    public void loadFirstPage() {
        // Resets the cursor to -1 so the request starts from the first page, which discards any
        // earlier paging position.
        lastReplyId = -1;
        repository.loadReplies(storyId, lastReplyId, pageSize, new HttpCallback2() {
            @Override
            public void onSuccess(int errno, String content) {
                PostListBean result = JsonUtil.fromJson(content, PostListBean.class);
                // A null or unsuccessful result returns without touching the list, so the old
                // content stays visible.
                if (result == null || !result.isSuccess()) {
                    return;
                }
                renderStoryList(result);
            }
        });
    }

    /**
     * Moves the cursor to the last reply of the page and decides from the page size whether more
     * may follow. With 10 replies whose last replyId is 57, lastReplyId becomes 57 and
     * hasMoreItems is true. With 7 replies hasMoreItems is false. An empty or null list leaves the
     * cursor as it was and reports no more items.
     */
    protected void renderStoryList(PostListBean result) {
        List<PostReply> data = result.data;
        if (data != null && !data.isEmpty()) {
            lastReplyId = data.get(data.size() - 1).replyId;
        }
        // 一页是否填满。若未填满，则服务端数据已经加载完，不需要继续从服对端加载数
        boolean hasMoreItems = data != null && data.size() >= pageSize;
        // The total comes from the server and is independent of how many replies this page holds.
        int totalCount = result.totalCount;
        listView.showList(totalCount, data, hasMoreItems);
    }

    @Override
    public void loadMore() {
        // Sends whatever cursor the last loaded page left, so calls must follow loadFirstPage or
        // an earlier loadMore.
        repository.loadReplies(storyId, lastReplyId, pageSize, new HttpCallback2() {
            @Override
            public void onSuccess(int errno, String content) {
                PostListBean result = JsonUtil.fromJson(content, PostListBean.class);
                if (result == null || !result.isSuccess()) {
                    return;
                }
                appendList(result);
            }
        });
    }

    /**
     * Same cursor and has-more rules as renderStoryList, but it appends to the existing list and
     * ignores totalCount.
     */
    protected void appendList(PostListBean result) {
        List<PostReply> data = result.data;
        if (data != null && !data.isEmpty()) {
            lastReplyId = data.get(data.size() - 1).replyId;
        }
        // 一页是否填满。若未填满，则服务端数据已经加载完，不需要继续从服对端加载数
        boolean hasMoreItems = data != null && data.size() >= pageSize;
        listView.appendItems(data, hasMoreItems);
    }

    @Override
    public void shareStory() {
        // Sharing needs both a non-empty description and an Activity context; otherwise it returns
        // silently.
        if (TextUtils.isEmpty(shareDescription) || !(context instanceof Activity)) {
            return;
        }
        ShareUtil.share((Activity)context, ShareUtil.ShareParams.create()
                .setTitle(shareTitle)
                .setContent(shareDescription)
                .setLink(shareUrl)
                .setImageUrl(shareImage));

    }

    // 检查用户是否登录状态和网络
    private boolean checkLoginAndNetwork(Context context) {
        // The do-while(false) lets each failed check break out to the single return with checked
        // still false. The network is checked first, so an offline user who is also logged out
        // sees only the network toast.
        boolean checked = false;
        do {
            boolean hasNetwork = NetUtils.hasNetwork(context);
            if (!hasNetwork) {
                ToastUtil.show(context, R.string.topic_error_network);
                break;
            }
            boolean isLogin = FastClickUtil.isLoggedIn();
            if (!isLogin) {
                ToastUtil.show(context, R.string.login_please);
                // This literal text is passed along when starting the login flow.
                String relogin2 = "Relogin due to topic like";
                ClipboardUtil.startLogin(context, relogin2);
                break;
            }
            checked = true;
        } while (false);
        return checked;
    }

    /**
     * startActivityForResult needs an Activity, so a plain context returns early. The result comes
     * back to that activity's onActivityResult under request code 888.
     */
    private void openQuickReply(String id, String nick) {
        Context context = this.context;
        if (!(context instanceof Activity)) {
            return;
        }
        MobclickAgent.onEvent(context, "CLK_MESSAGE_REPLY");
        Intent intent = new Intent(context, PostQuickReplyActivity.class);
        // onCommentClick passes "0" as the reply id and an empty nick.
        intent.putExtra("replyid", id);
        intent.putExtra("nick", nick);
        intent.putExtra("INTENT_STORY_ID", storyId);
        // 发送快速回复
        IntentUtil.startActivityForResult((Activity) context, intent, 888);
    }

    // 处理用户点击发消息
    private void openPrivateChat(PostReply info) {
        // The intent carries the member id twice, as the raw string under "targetid" and parsed to
        // a long under INTENT_MEMBER_ID. It has no target class until
        // IntentHelper.prepareChatIntent is called on it.
        Context context = this.context;
        Intent intent = new Intent();
        intent.putExtra("targetid", info.memberid);
        intent.putExtra("showName", info.nick);
        intent.putExtra("showIconUrl", info.photo);
        Bundle extras = new Bundle();
        extras.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(info.memberid));
        extras.putString("INTENT_USER_NAME", info.nick);
        intent.putExtras(extras);
        IntentHelper.prepareChatIntent(context, intent);
        IntentUtil.startActivity(context, intent);
    }

    /**
     * Wraps the single pic in a one-element list and opens it at position 0, adding the reply id
     * as a string and the reply text.
     */
    private void showReplyPicture(PostReply info) {
        Context context = this.context;
        Intent intent = new Intent(context, BigImageActivity.class);
        Bundle bundle = new Bundle();
        final String pic = info.pic;
        ArrayList<String> pics = new ArrayList<String>();
        pics.add(pic);
        bundle.putSerializable("pics", pics);
        bundle.putString("replyid", String.valueOf(info.replyId));
        bundle.putInt("position", 0);
        bundle.putString("content", info.content);
        bundle.putBoolean("ishuati", true);
        intent.putExtras(bundle);
        IntentUtil.startActivity(context, intent);
    }

    private boolean isMemberBlocked(String memberid) {
        return false;
    }

    @Override
    public void onCommentClick() {
        Context context = this.context;
        // Same login gate as onChatClick; a logged-in user gets a quick reply to the post with
        // reply id "0".
        if (LoginHelper.getLoginState() <= 0) {
            LoginHelper.startLogin(context, 1);
        } else {
            openQuickReply("0", "");
        }
    }
}
