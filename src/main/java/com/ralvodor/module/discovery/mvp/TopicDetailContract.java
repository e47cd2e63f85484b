/*
 * Groups the intent extra keys and the two view interfaces for the topic detail screen, with no
 * behaviour of its own. TopicDetailView covers the post itself: title bar, likes, comment counts,
 * ads, and the deleted, missing, failure and no-result states. TopicReplyView covers the reply
 * list: loading, list setup, updating a reply at a position, scrolling and the keyboard.
 */
package com.ralvodor.module.discovery.mvp;

import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.ralvodor.bean.TopicDetailAd;
import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.module.discovery.adapter.ReplyListAdapter;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.util.LoadingUtil;

import java.util.ArrayList;

/**
 * 话题详情契约
 */

public class TopicDetailContract {

    /**
     * 话题详情
     */
    public static final String TOPIC_POSTDETAIL_EXTRA = "INTENT_TOPIC_POSTDETAIL";

    /**
     * 话题来源
     */
    public static final String TOPIC_SOURCE_EXTRA = "INTENT_TOPIC_SOURCE";

    /**
     * Like counts are changed through separate add and minus calls, while updateCommentCount and
     * updateCommentLikeCount set absolute values.
     */
    public interface TopicDetailView {
        void hideTitleBar();

        void showTtitleBar(TopicDetailBean bean);

        void setLoadingVisible(boolean isVisible);

        void showHotList(ArrayList<TopicReplyListParseBean.Reply> list);

        void showAd(TopicDetailAd ad);

        void delDeadline();

        void showPostDelete();

        void showPostNoExit();

        /**
         * The adapter, the first-page flag and the loading callback are handed to the view, so the
         * view decides how the failure is shown and retried.
         */
        void showFailView(BaseAdapter adapter, boolean isFirsInitPage, LoadingUtil.LoadingCallback loadingCallback);

        void loadComplete();

        void addLike();

        void showPostLike(TopicDetailBean replybean);

        void minusLike();

        void setPullLoadEnable(boolean isEnable);

        void updateCommentCount(int commentCount);

        void updateCommentLikeCount(int likeCount);

        void setHasReply(boolean isHasReply);

        void showNoResultView(boolean isShow);

        void addCommentLikeCount();

        void minusCommentLikeCount();
    }

    /**
     * setupListView receives the list and a footer view, and getReplyAdapter exposes the adapter
     * that updateReply changes by position.
     */
    public interface TopicReplyView {
        boolean canDeletePost();

        void showLoadingView();

        void hideLoadingView();

        void showNoMoreData();

        void updateReply(int position, TopicReplyListParseBean.Reply reply);

        void setupListView(ListView listView, ViewGroup footerView);

        void scrollToReply();

        void onRefreshComplete();

        ReplyListAdapter getReplyAdapter();

        void showKeyboard();

        void hideKeyboard();
    }
}
