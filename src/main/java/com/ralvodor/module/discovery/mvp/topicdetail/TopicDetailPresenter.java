/*
 * Drives a community post detail screen. It reads the post's identity from the launching Intent,
 * builds the page URL, and requests the post detail, hot replies, paged replies, an ad and coupons
 * through PostApi and HttpManager. Results come back through callbacks that update the view
 * contract, the ReplyListAdapter and a TopicProviderProxy, which loads the web content. The call
 * order matters: setupListView must run before onRefreshComplete, because most later paths
 * dereference replyAdapter or contentProvider. postId, plateId, oldPostId, isNewPost and url are
 * shared state that is set while the Intent is parsed and refined as responses arrive.
 */
package com.ralvodor.module.discovery.mvp.topicdetail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralvodor.R;
import com.ralvodor.ad.AdAnalysisManager;
import com.ralvodor.bean.TopicDetailAd;
import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.bean.event.CommunityDurationEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.coupon.helper.CouponHelper;
import com.ralvodor.module.discovery.adapter.ReplyAdapter;
import com.ralvodor.module.discovery.adapter.ReplyListAdapter;
import com.ralvodor.module.discovery.mvp.TopicDetailContract;
import com.ralvodor.module.discovery.mvp.post.PostApi;
import com.ralvodor.module.discovery.mvp.provider.TopicProviderProxy;
import com.ralvodor.parseBean.JsCommunityParseBean;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.tracker.share.ShareTracker;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.ClipboardUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.LoadingUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.ShareUtil.ShareParams;
import base.app.util.SharedPrefs;
import com.easemob.util.NetUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class TopicDetailPresenter implements TopicDetailContract.TopicReplyView {
    private PostApi topicModel;
    TopicDetailContract.TopicDetailView view;
    /**
     * Created in setupListView; stays null until then, so the reply and pagination methods need
     * that call first.
     */
    ReplyListAdapter replyAdapter;

    private TopicProviderProxy contentProvider;
    private Activity activity;
    private TopicReplyListParseBean.Post post;
    private String postId;
    private String plateId;
    /**
     * Non-empty only for old-format posts, whose Intent "id" has no separator; it decides the
     * old-post URL, share and reply paths.
     */
    private String oldPostId;
    /**
     * Web page URL handed to contentProvider.loadUrl; showTopicDetail may replace it with the
     * postDetail from the Intent or the response.
     */
    private String url;
    /**
     * True unless the Intent gave an old-format id; this chooses between the two share-URL layouts
     * and is passed to the reply request.
     */
    private boolean isNewPost;
    private String openId;
    private boolean isAuthor;
    /**
     * Reset by loadTopicDetail and set by showTopicDetail, so the page URL loads at most once per
     * load cycle even when the Intent path and the network path both reach showTopicDetail.
     */
    private boolean urlLoaded;
    private CouponHelper couponHelper;

    /**
     * startTime is set when the Intent is parsed and endTime in sendDurationEvent; the span
     * between them is what gets tracked.
     */
    private CommunityDurationEvent durationEvent = new CommunityDurationEvent();
    private TopicDetailBean topicDetail;
    /**
     * Joins post id and plate id in new-format ids and in the share extra string, e.g.
     * "123___456".
     */
    private static final String SEPARATOR = "___";
    /**
     * Manifest meta-data keys read through ConfigUtil to get the base URLs for the lazy page and
     * share links.
     */
    private static final String CDN_KEY = "SERVER_API_COMMUNITY_CDN";
    private static final String COMMUNITY_KEY = "SERVER_API_COMMUNITY";

    public TopicDetailPresenter(Activity activity, TopicDetailContract.TopicDetailView topicDetailView, CouponHelper couponHelper) {
        this.activity = activity;
        this.view = topicDetailView;
        this.topicModel = new PostApi();
        this.couponHelper = couponHelper;
    }

    @Override
    public void setupListView(ListView listView, ViewGroup titleBar) {
        // Passing this presenter to the proxy lets it call back into the TopicReplyView methods
        // below.
        replyAdapter = new ReplyAdapter(activity, null);
        listView.setAdapter(replyAdapter);
        contentProvider = new TopicProviderProxy(titleBar, this);
    }

    @Override
    public void onRefreshComplete() {
        // Parsing must come first: loadTopicDetail and every request it starts read postId,
        // plateId and url.
        initPostFromIntent();
        loadTopicDetail();
    }

    /**
     * Resolves postId, plateId, oldPostId and url from the Intent. A "post_id" extra wins.
     * Otherwise a new-format id is split on SEPARATOR, and an old-format id becomes oldPostId with
     * an API-built URL. When no usable id remains, the view shows the deleted-post state.
     */
    private void initPostFromIntent() {
        durationEvent.startTime = TimeTracker.currentTime();
        view.setLoadingVisible(true);

        Intent intent = activity.getIntent();
        String source = intent.getStringExtra("COMMUNITY_POST_SOURCE");
        StringBuilder postUrlBuilder = new StringBuilder();
        // getShareSuffix contributes nothing here, so post_id is left open and appendPlateId adds
        // the id itself.
        postUrlBuilder.append(ConfigUtil.getMetaData(activity, CDN_KEY)).append("index_lazy.html?")
                .append("v=1472126540564").append("&openid=").append(SharedPrefs.getString("openid", ""))
                .append("&from=").append(source).append("&post_id=").append(getShareSuffix());
        String url = null;
        isNewPost = true;
        openId = SharedPrefs.getString("openid", "");
        boolean isPostNew = intent.getBooleanExtra("COMMUNITY_IS_NEW", false);
        // 普通帖子的格式为：{post_id}___{plate_id}
        String id = intent.getStringExtra("id");
        intent.getStringExtra("local");
        postId = intent.getStringExtra("post_id");
        plateId = intent.getStringExtra("plate_id");
        if (TextUtils.isEmpty(postId)) {
            if (isPostNew) {
                // "123___456" splits into ["123", "456"], giving postId "123" and plateId "456". A
                // single part returns early, which leaves both this.url and postId unchanged.
                String strs[] = id.split(SEPARATOR);
                if (strs.length <= 1) {
                    return;
                }
                plateId = strs[1];
                postId = strs[0];
            } else {
                // 旧的帖子格式就是post_id
                oldPostId = id;
                isNewPost = false;
                HashMap<String, String> replacements = new HashMap<>();
                replacements.put("post_old_id", oldPostId);
                url = HttpManager.getInstance().buildUrl(R.string.api_parent_post_old_detail, replacements);
            }
        }

        MobclickAgent.onEvent(activity, "detail_topic", postId);
        // Only when no old id was set: a known postId finishes the lazy-page URL. Otherwise
        // nothing identifies the post.
        if (TextUtils.isEmpty(oldPostId)) {
            if (!TextUtils.isEmpty(postId)) {
                url = appendPlateId(postUrlBuilder);
            } else {
                view.showPostDelete();
            }
        }
        // Written only at the end, so the early return above keeps whatever url was stored before.
        this.url = url;
        LogUtil.error("社区详情--url == " + url);
    }

    private void loadTopicDetail() {
        urlLoaded = false;
        // The Intent path runs before the network request, so a page passed in the Intent can
        // start loading while the detail request is still in flight.
        loadTopicFromIntent();
        requestTopicDetail();
    }

    /**
     * Only source 2 with a postDetail string takes this path. It calls showTopicDetail without a
     * topic, so only the URL part runs and topicDetail is reset to null.
     */
    private void loadTopicFromIntent() {
        int source = activity.getIntent().getIntExtra("INTENT_TOPIC_SOURCE", -1);
        String postDetail = activity.getIntent().getStringExtra("INTENT_TOPIC_POSTDETAIL");
        if (source != -1 && postDetail != null) {
            if (isSourceTwo(source)) {
                LogUtil.error("标题栏和帖子内容并发请求");
                showTopicDetail(false,null,null,postDetail);
            }
        }
    }

	private void requestTopicDetail() {
		int source = activity.getIntent().getIntExtra("INTENT_TOPIC_SOURCE", -1);
		String postDetail = activity.getIntent().getStringExtra("INTENT_TOPIC_POSTDETAIL");

		// Source 2 with an Intent postDetail uses the V2 request. Every other case, including a
		// missing source (-1), uses the plain request. Both report to a fresh TopicDetailCallback.
		if (isSourceTwo(source) && postDetail != null) {
			topicModel.requestV2PostData(false, postId, plateId, new TopicDetailCallback());
		} else {
			topicModel.requestPostData(false, postId, plateId, new TopicDetailCallback());
		}

	}

	/**
	 * The view content is filled only when both the parsed topic and the raw response are present.
	 * The URL loads only on the first call after urlLoaded was reset. A non-empty postDetail
	 * replaces url, and the second loadUrl argument is true only when none was given.
	 */
	private void showTopicDetail(boolean isSourceOne, TopicDetailBean topic, String response, String postDetail) {
        topicDetail = topic;
        contentProvider.ensureDelegate(isSourceOne);
        if(topic != null && response != null) {
            // The plate id is pushed to the provider only when the Intent flags the screen as
            // opened from a plate.
            if (activity.getIntent().getBooleanExtra("COMMUNITY_PLATE", false)) {
		        contentProvider.setPlateId(plateId);
            }
            contentProvider.initViewContent(topic, response);
        }

        if(!urlLoaded) {
	        urlLoaded = true;
        if (!TextUtils.isEmpty(postDetail)) {
            url = postDetail;
        }
        contentProvider.loadUrl(url,TextUtils.isEmpty(postDetail));
            LogUtil.error("开始加载网页帖子");
        }
    }

    private boolean isSourceOne(int source) {
        return source == 1;
    }

    private boolean isSourceTwo(int source) {
        return source == 2;
    }

    /**
     * Needs both ids, because the ad is looked up by plate and post; old-format posts without a
     * plateId make no request.
     */
    private void requestAd() {
        if(TextUtils.isEmpty(plateId) || TextUtils.isEmpty(postId)) {
            return;
        }
        topicModel.requestAdByPostId(false, plateId, postId, new AdCallback());
    }

    private class AdCallback extends HttpCallback2 {
        @Override
        public void onSuccess(int errCode, String msg) {
            TopicDetailAd scan = JsonUtil.fromJson(msg, TopicDetailAd.class);
            if(scan != null && scan.isSuccess()) {
                view.showAd(scan);
            }
        }

        @Override
        public void onFailure(int errCode, Throwable t) {
            LogUtil.debug("Failed to request ad content : " + t.toString());
        }
    }

    /**
     * One refresh asks for hot replies and then for the same next page under both interfaces. Each
     * reply request is given the new and the old callback, so results are routed into adapter slot
     * 0 or 1.
     */
    private void refreshReplies() {
        int nextPage = replyAdapter.getPageInfo().currentPage + 1;
        long replyId = replyAdapter.getPageInfo().lastReplyTime;
        requestHotList();
        requestReplies(false, nextPage, replyId, true);
        requestReplies(false, nextPage, replyId, false);
    }

    /**
     * The next page is currentPage + 1, anchored at the adapter's lastReplyTime, using whichever
     * interface the adapter currently reports.
     */
    public void loadNextPage(boolean refresh) {
        requestReplies(refresh, replyAdapter.getPageInfo().currentPage + 1, replyAdapter.getPageInfo().lastReplyTime, replyAdapter.isNewInterface());
    }

    private void requestReplies(boolean refresh, int page, long lastReplyId, boolean isNewInterface) {
        topicModel.requestPostReplies(false, postId, oldPostId, page, isNewInterface, lastReplyId, isNewPost, newReplyCallback, oldReplyCallback);
    }

    private HttpCallback hotListCallback = new HttpCallback2() {
        @Override
        public void onSuccess(int errCode, String msg) {
            TopicReplyListParseBean parseBean = JsonUtil.fromJson(msg, TopicReplyListParseBean.class);
            //热门留言
            if (parseBean != null && parseBean.isSuccess()) {
                ArrayList<TopicReplyListParseBean.Reply> hotList = parseBean.replies;
                view.showHotList(hotList);
            }
        }
    };

    private void requestHotList() {
        topicModel.requestHotReplies(false, postId, hotListCallback);
    }

    /**
     * Finishes the lazy-page URL with postId and plate_id. When plateId is missing it is taken
     * from the last 8 characters of postId, e.g. "abcdefgh12345678" gives "12345678", and the
     * field is updated too.
     */
    private String appendPlateId(StringBuilder urlBuilder) {
        urlBuilder.append(postId).append("&plate_id=");
        if (TextUtils.isEmpty(plateId)) {
            plateId = postId.substring(postId.length() - 8);
        }
        urlBuilder.append(plateId);
        return urlBuilder.toString();
    }

    /**
     * Routes by the int passed to the callback, matched against API string resource ids. Reply
     * loads go to onRepliesLoaded, and post or reply delete results go to their handlers. Only
     * reply-load failures show the fail view, with this callback as the retry target.
     */
    abstract class ReplyCallback extends HttpCallback2 implements LoadingUtil.LoadingCallback {
        @Override
        public void onSuccess(int error, String msg) {
            switch (error) {
                case R.string.api_parent_post_old_replies:
                case R.string.api_parent_post_replies:
                    onRepliesLoaded(msg);
                    break;
                case R.string.api_parent_post_delete:
                    onDeletePostResult(msg);
                    break;
                case R.string.api_parent_reply_delete:
                    onDeleteReplyResult(msg);
                    break;
            }
        }

        public abstract void onRepliesLoaded(String response);

        @Override
        public void onFailure(int errCode, Throwable t) {
            switch (errCode) {
                case R.string.api_parent_post_old_replies:
                case R.string.api_parent_post_replies:
                    view.showFailView(replyAdapter, replyAdapter.getPageInfo().currentPage > 0, this);
                    break;
            }
        }

        @Override
        public void onRetry() {
            resetAndReload();
        }
    }

    /**
     * Tags results as type 0, the new interface; the old callback below uses type 1. The adapter
     * keeps pages, totals and counts separately for each type.
     */
    private ReplyCallback newReplyCallback = new ReplyCallback() {
        @Override
        public void onRepliesLoaded(String response) {
            handleReplyResponse(response, 0);
        }
    };

    private ReplyCallback oldReplyCallback = new ReplyCallback() {
        @Override
        public void onRepliesLoaded(String response) {
            handleReplyResponse(response, 1);
        }
    };

    /**
     * updatePost runs even when isResponseOk returned false, so the post metadata in an error
     * response still updates postId, plateId and isAuthor.
     */
    private void handleReplyResponse(String response, int postType) {
        TopicReplyListParseBean replyParseBean = JsonUtil.fromJson(response, TopicReplyListParseBean.class);
        if (replyParseBean != null) {
            if (isResponseOk(replyParseBean)) {
                showReplies(replyParseBean, postType);
            }
            updatePost(replyParseBean);
        }
    }

    private void updatePost(TopicReplyListParseBean replyParseBean) {
        post = replyParseBean.post;
        if (post != null) {
            // openId comes from SharedPrefs in initPostFromIntent, which defaults to "" and is
            // never null there, so equals on it is the comparison made here.
            isAuthor = openId.equals(post.memberid);
            postId = post.post_id;
            if (TextUtils.isEmpty(plateId) && !TextUtils.isEmpty(postId)) {
                plateId = postId.substring(postId.length() - 8);
            }
        }
    }

    private void showReplies(TopicReplyListParseBean replyParseBean, int postType) {
        // Totals are stored before the list is checked, so an empty page still records the
        // server's counts.
        replyAdapter.setTotalPage(replyParseBean.total_page, postType);
        replyAdapter.setTotalCount(replyParseBean.total_count, postType);
        if (ListUtil.isEmpty(replyParseBean.replies)) {
            // An empty page turns off pull-to-load. The no-reply state is shown only when nothing
            // at all has been loaded.
            view.setPullLoadEnable(false);
            if (replyAdapter.getCount() == 0) {
                view.setHasReply(false);
            }
        } else {
            replyAdapter.addReplies(postType, replyParseBean.replies);
            replyAdapter.increasePage(postType);
            if (postType == 1) {
                // Only old-interface pages move the anchor, using the first reply's createdatetime
                // for the next request's lastReplyId.
                replyAdapter.setLastReplyTime(replyParseBean.replies.get(0).createdatetime);
            }
            view.updateCommentCount(replyParseBean.total_count);
            // Shows the end marker when a page has fewer than 20 replies or everything is loaded:
            // 15 replies gives true, and 20 replies with 40 of 40 loaded also gives true.
            view.showNoResultView(replyParseBean.replies.size() < 20 || replyAdapter.getCount() >= replyAdapter.getPageInfo().totalCount);
            view.setHasReply(replyAdapter.getCount() > 0);
        }
    }

    public void updatePagination() {
        // More pages exist only when both limits allow it: page 2 of 3 with 40 of 50 loaded gives
        // true, while page 3 of 3 gives false whatever the count.
        boolean hasMore = replyAdapter.getPageInfo().currentPage < replyAdapter.getPageInfo().totalPage && replyAdapter.getCount() < replyAdapter.getPageInfo().totalCount;
        view.setPullLoadEnable(hasMore);
        view.showNoResultView(!hasMore);
    }

    /**
     * Returns true only after setupListView has created both the adapter and the provider.
     */
    public boolean applyCover(String name) {
        if (replyAdapter != null && contentProvider != null) {
            contentProvider.setBeCovered(name);
            return true;
        }
        return false;
    }

    /**
     * Clears the provider and the adapter paging before reloading, so the pages fetched afterwards
     * start from page 1 again.
     */
    private void resetAndReload() {
        view.setLoadingVisible(true);
        if (contentProvider != null)
            contentProvider.clear();
        if (replyAdapter != null)
            replyAdapter.reset();
        loadTopicDetail();
    }

    @Override
    public void showLoadingView() {
        view.loadComplete();
        requestAd();
        refreshReplies();
        couponHelper.loadCoupon(postId);
    }

    @Override
    public void hideLoadingView() {
        // newReplyCallback is the retry target, so a retry from this view runs resetAndReload.
        view.showFailView(replyAdapter, replyAdapter.getPageInfo().currentPage > 0, newReplyCallback);
    }

    @Override
    public void showNoMoreData() {
        view.hideTitleBar();
    }

    @Override
    public void updateReply(final int strResId, final TopicReplyListParseBean.Reply reply2) {
        if (!NetUtils.hasNetwork(activity)) {
            ToastUtil.show(activity, R.string.topic_error_network);
        } else if (!FastClickUtil.isLoggedIn()) {
            ToastUtil.show(activity, R.string.login_please);
            ClipboardUtil.startLogin(activity, "Go to login due to topic like");
        } else {
            topicModel.likeReply(postId, plateId, reply2.replyid, new HttpCallback2() {
                @Override
                public void onSuccess(int errCode, String msg) {
                    final BaseBean zuiBean = JsonUtil.fromJson(msg, BaseBean.class);
                    if (zuiBean != null && zuiBean.isSuccess()) {
                        view.addCommentLikeCount();
                        // mark the reply as liked and refresh the list
                        reply2.isLike = 1;
                        replyAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Reverts the view count only when the server succeeds and the reply was marked liked, so a
     * reply not marked liked leaves the count unchanged.
     */
    public void unlikeReply(final int strResId, final TopicReplyListParseBean.Reply reply2) {
        if (!NetUtils.hasNetwork(activity)) {
            ToastUtil.show(activity, R.string.topic_error_network);
        } else if (!FastClickUtil.isLoggedIn()) {
            ToastUtil.show(activity, R.string.login_please);
            ClipboardUtil.startLogin(activity, "Go to login due to topic like");
        } else {
            topicModel.cancelLikeReply(postId, plateId, reply2.replyid, new HttpCallback2() {
                @Override
                public void onSuccess(int errCode, String msg) {
                    final BaseBean zuiBean = JsonUtil.fromJson(msg, BaseBean.class);
                    if (zuiBean != null && zuiBean.isSuccess() && reply2.isLike == 1) {
                        view.minusCommentLikeCount();
                        replyAdapter.notifyDataSetChanged();
                        replyAdapter.cancelLike(reply2.replyid);
                    }
                }
            });
        }
    }

    @Override
    public void scrollToReply() {
        if (!NetUtils.hasNetwork(activity)) {
            ToastUtil.show(activity, R.string.topic_error_network);
        } else if (!FastClickUtil.isLoggedIn()) {
            ToastUtil.show(activity, R.string.login_please);
            ClipboardUtil.startLogin(activity, "Relogin due to topic like");
        } else {
            topicModel.likePost(postId, plateId, new HttpCallback2() {
                @Override
                public void onSuccess(int errCode, String msg) {
                    final BaseBean bean = JsonUtil.fromJson(msg, BaseBean.class);
                    if (bean != null && bean.isSuccess()) {
                        view.addLike();
                    }
                }
            });
        }
    }

    @Override
    public void showKeyboard() {
        if (!NetUtils.hasNetwork(activity)) {
            ToastUtil.show(activity, R.string.topic_error_network);
        } else if (!FastClickUtil.isLoggedIn()) {
            ToastUtil.show(activity, R.string.login_please);
            ClipboardUtil.startLogin(activity, "Relogin due to topic like");
        } else {
            topicModel.cancelLikePost(postId, plateId, new HttpCallback2() {
                @Override
                public void onSuccess(int errCode, String msg) {
                    final BaseBean bean = JsonUtil.fromJson(msg, BaseBean.class);
                    if (bean != null && bean.isSuccess()) {
                        view.minusLike();
                    }
                }
            });
        }
    }

    @Override
    public void hideKeyboard() {
        contentProvider.onConfigurationChanged();
    }

    @Override
    public ReplyListAdapter getReplyAdapter() {
        return replyAdapter;
    }

    @Override
    public boolean canDeletePost() {
        // topicDetail is set only by a successful detail response; before one arrives, or after
        // the Intent path resets it to null, this is false.
        return topicDetail != null && topicDetail.post != null && topicDetail.post.canDelete();
    }

    /**
     * Builds share text, picture and link from three sources in rising priority: the post title,
     * the provider's topic content, and data read back from the web page. It then opens the share
     * panel with a new-post or old-post link. Nothing happens while post is null, which holds
     * until a reply response carries one.
     */
    public void share() {
        String url = null;
        if (post != null) {
            String share_url = "";
            String pic_url = "";
            String title = post.title;
            String content = post.title;

            TopicDetailBean topic = contentProvider.getTopicContent();

            if (topic != null && topic.post != null && topic.post.content != null) {
                String postContent = topic.post.content;
                // Content over 18 characters has its newlines removed and is trimmed, then cut to
                // 18 characters plus "...". A 30-character body gives its first 18 characters
                // followed by "...".
                if (postContent.length() > 18) {
                    postContent = postContent.replace("\n", "").trim();
                    content = postContent.substring(0, Math.min(postContent.length(), 18)) + "...";
                }
            }

            if (topic != null && topic.post != null && !FastClickUtil.isBlank(topic.post.thumbnail)) {
                pic_url = topic.post.thumbnail;
            }

            if (replyAdapter != null && contentProvider.retrieveWebView() != null) {
                JsCommunityParseBean jsParse = contentProvider.retrieveWebView().getDataFromJs();
                // Page data overrides the earlier values. An empty share title or content falls
                // back to post.title, even when a trimmed body was already built.
                if (jsParse != null) {
                    if (TextUtils.isEmpty(pic_url) && jsParse.pics != null && !jsParse.pics.isEmpty()) {
                        pic_url = jsParse.pics.get(0);
                    }
                    share_url = jsParse.share_url;
                    if (!TextUtils.isEmpty(share_url)) {
                        share_url = share_url + getShareSuffix();
                    }
                    title = TextUtils.isEmpty(jsParse.share_title) ? post.title : jsParse.share_title;
                    content = TextUtils.isEmpty(jsParse.share_content) ? post.title : jsParse.share_content;
                }
            }

            // Any plateType other than 5 gets the full platform list. Type 5, or a missing topic,
            // gets four platforms and a cancel button.
            boolean maskShow = topic != null && topic.post != null && topic.post.plateType != 5;
            ShareUtil.ShareParams shareParams = ShareParams.create();
            if (maskShow) {
                shareParams.setPlatforms(Arrays.asList("WeChat", "WeChatTimeline", "QQ", "QZone", "Weibo", "CopyLink", "Other", "Class"));
            } else {
                shareParams.setShowCancel(true);
                shareParams.setPlatforms(Arrays.asList("WeChat", "WeChatTimeline", "QQ", "QZone"));
            }

            if (isNewPost) {// 新帖子
                // A link is built only when the page gave none, and only that built link is stored
                // in url, so page-provided links are not tracked below.
                if (TextUtils.isEmpty(share_url)) {
                    StringBuilder shareUrlBuilder = new StringBuilder();
                    shareUrlBuilder.append(ConfigUtil.getMetaData(activity, CDN_KEY)).append("sharein.html?").append("v=1472126540564").append("&post_id=").append(postId)
                            .append("&plate_id=").append(plateId).append(getShareSuffix());
                    share_url = shareUrlBuilder.toString();
                    url = share_url;
                }
                String extraString = postId + SEPARATOR + plateId;
                ShareUtil.share(activity, 3, content, pic_url, post.video_thum, "", 7, -1, true, title,
                        shareParams,
                        new String[]{
                                extraString,
                                share_url,
                                "COMMUNITY_SHARE_NEWCOMMUNITY"
                        });
            } else {
                StringBuilder shareUrlBuilder = new StringBuilder();
                // Old posts share a COMMUNITY_KEY base plus the share_post path and
                // plateId/oldPostId. This url is always set and tracked.
                shareUrlBuilder.append(ConfigUtil.getMetaData(activity, COMMUNITY_KEY)).append(activity.getString(R.string.share_post)).append(plateId).append("/")
                        .append(oldPostId).append("?v=1472126540564").append(getShareSuffix());
                url = shareUrlBuilder.toString();
                ShareUtil.share(activity, 3, content, pic_url, post.video_thum, "", 7, -1, true, title,
                        shareParams,
                        new String[]{
                                oldPostId,
                                url,
                                "COMMUNITY_SHARE_OLD_NEWCOMMUNITY"
                        });
            }
        }
        if (url != null) {
            ShareTracker.track(url, 0, 3);
        }
    }

    private String getShareSuffix() {
        return "";
    }

    /**
     * Updates counts locally with no request, so the comment count reflects the adapter's own
     * totalCount.
     */
    public void addReply(TopicReplyListParseBean.Reply reply) {
        replyAdapter.addReply(reply);
        replyAdapter.increaseCount();
        view.setHasReply(true);
        view.updateCommentCount(replyAdapter.getPageInfo().totalCount);
    }

    public void sendDurationEvent() {
        durationEvent.key = activity.getString(R.string.event_me_community_post_detail);
        // A map is created only when none exists or it is empty. Existing entries are overwritten
        // by the puts below.
        if (durationEvent.map == null || durationEvent.map.isEmpty()) {
            durationEvent.map = new HashMap<>(2);
        }
        // Old-format posts have no postId, so the old id is reported in its place.
        durationEvent.map.put("post_id", TextUtils.isEmpty(postId) ? oldPostId : postId);
        durationEvent.map.put("plate_id", plateId);
        String source = activity.getIntent().getStringExtra("COMMUNITY_POST_SOURCE");
        if (!TextUtils.isEmpty(source)) {
            durationEvent.map.put("post_source", source);
        }
        durationEvent.endTime = TimeTracker.currentTime();
        EventTracker.getInstance().trackEvent(activity, 1, durationEvent);
    }

    /**
     * which must be a valid index into reason. The report is sent without a loading indicator and
     * without a callback, so its result is ignored.
     */
    public void reportReply(String[] reason, String replyId, int which) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("postId", postId);
        params.put("plateId", plateId);
        params.put("replyId", replyId);
        params.put("reason", reason[which]);
        HttpManager.getInstance().request(R.string.api_parent_report, params, null);
    }

    public void release() {
        if (contentProvider != null) {
            // The duration is recorded on the provider before it is released.
            contentProvider.setCountDuration();
            contentProvider.release();
        }
    }

    public boolean isReplyAt(int position) {
        return replyAdapter.isReply(position);
    }

    /**
     * The result comes back through the ReplyCallback for the adapter's current interface, whose
     * onSuccess sends the delete resource id to onDeletePostResult.
     */
    public void deletePost() {
        RequestParams params = new RequestParams();
        params.put("post_id", postId);
        HttpManager.getInstance().request(R.string.api_parent_post_delete, params, getReplyCallback());
    }

    /**
     * Holds the reply to remove when the delete succeeds; a second deleteReply before the first
     * returns replaces it.
     */
    private TopicReplyListParseBean.Reply pendingDeleteReply;

    public void deleteReply(TopicReplyListParseBean.Reply pendingDeleteReply, String replyId) {
        this.pendingDeleteReply = pendingDeleteReply;
        RequestParams params = new RequestParams();
        params.put("post_id", postId);
        params.put("replyid", replyId);
        HttpManager.getInstance().request(R.string.api_parent_reply_delete, params, getReplyCallback());
    }

    public boolean isAuthor() {
        return isAuthor;
    }

    public boolean isCurrentUser(String memberId) {
        return TextUtils.equals(openId, memberId);
    }

    public String getPostId() {
        return postId;
    }

    public String getPlateId() {
        return plateId;
    }

    private ReplyCallback getReplyCallback() {
        return replyAdapter.isNewInterface() ? newReplyCallback : oldReplyCallback;
    }

    /**
     * Each of the three listed errcodes shows its own view state and returns false. Any other
     * code, including errors not listed, counts as OK.
     */
    private boolean isResponseOk(BasisBean replyParseBean) {
        if (replyParseBean.errcode == 10001) {
            showEmptyState();
        } else if (replyParseBean.errcode == 10002) {
            view.showPostDelete();
        } else if (replyParseBean.errcode == 10003) {
            view.showPostNoExit();
        } else {
            return true;
        }
        return false;
    }

    private void showEmptyState() {
        // With no replies loaded this shows the no-reply state. Otherwise it stops further paging
        // and shows the end marker.
        if (replyAdapter.getCount() == 0) {
            view.setHasReply(false);
        } else {
            view.setPullLoadEnable(false);
            view.showNoResultView(true);
        }
    }

    private void onDeletePostResult(String response) {
        BaseBean baseBean = JsonUtil.fromJson(response, BaseBean.class);
        if (baseBean != null) {
            // Success returns result code 1012 to the caller and closes the screen. errcode 3046
            // asks the view to show its deadline message, and other codes are ignored.
            if (baseBean.errcode == 0) {
                Intent i = new Intent();
                activity.setResult(1012, i);
                activity.finish();
                ToastUtil.show(activity, R.string.chatdetail_tip3);
            } else if (baseBean.errcode == 3046) {
                view.delDeadline();
            }
        }
    }

    private void onDeleteReplyResult(String response) {
        BaseBean baseBean = JsonUtil.fromJson(response, BaseBean.class);
        LogUtil.debug((Object) ("replyDeleteBean == " + baseBean));
        // Only errcode 0 removes the pending reply and lowers the count; the no-reply state
        // appears when the list becomes empty.
        if (baseBean != null && baseBean.errcode == 0) {
            ToastUtil.show(activity, activity.getString(R.string.delete_success));
            replyAdapter.removeReply(pendingDeleteReply);
            replyAdapter.decreaseCount();
            if (replyAdapter.getCount() == 0) {
                view.setHasReply(false);
            }
            view.updateCommentCount(replyAdapter.getPageInfo().totalCount);
        }
    }

    private class TopicDetailCallback extends HttpCallback2 implements LoadingUtil.LoadingCallback {

        @Override
        public void onSuccess(int id, String response) {
            // An empty body, an empty object or a body holding only the isFromCache flag is
            // treated as a post that does not exist.
            if (TextUtils.isEmpty(response) || "{}".equals(response) || "{\"isFromCache\":false}".equals(response) || "{\"isFromCache\":true}".equals(response)) {
                view.showPostNoExit();
                return;
            }
            TopicDetailBean topic = JsonUtil.fromJson(response, TopicDetailBean.class);
            if (topic == null) {
                // A body that fails to parse shows the fail view, with this callback as the retry
                // target.
                onFailure(id, null);
            } else if (isResponseOk(topic)) {
                view.showTtitleBar(topic);
                //点赞人数头像
                view.showPostLike(topic);
                view.updateCommentLikeCount(topic.post.replyLikeCount);
                // source == 1 selects the provider's delegate, and the response's postDetail may
                // replace the page URL if it has not loaded yet.
                showTopicDetail(isSourceOne(topic.post.source), topic, response, topic.post.postDetail);
            }
        }

        @Override
        public void onFailure(int errCode, Throwable t) {
            view.showFailView(replyAdapter, replyAdapter.getPageInfo().currentPage > 0, this);
        }

        @Override
        public void onRetry() {
            resetAndReload();
        }
    }

    /**
     * Works only when the caller's map has start_time. It adds end_time, posts a copy of the map
     * as an ad click with both times parsed as longs, and then clears the caller's map, so a
     * repeat call returns early.
     */
    public void reportDuration(Context mContext, HashMap<String, String> params) {
        if (params == null || TextUtils.isEmpty(params.get("start_time"))) {
            return;
        }
        params.put("end_time", "" + TimeTracker.currentTime());
        long start_time = ParseUtil.toLong(params.get("start_time"));
        long end_time = ParseUtil.toLong(params.get("end_time"));
        HashMap<String, String> adParams = new HashMap<>();
        adParams.putAll(params);
        AdAnalysisManager.postAdClick(mContext, start_time, end_time, adParams);
        params.clear();
    }
}
