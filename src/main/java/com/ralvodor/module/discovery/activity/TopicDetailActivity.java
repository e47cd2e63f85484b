/*
 * Shows one community post with its replies in a single list: the post title bar, a
 * presenter-filled container, an ad slot, hot replies, a spacer, the reply/newest tab bar and a
 * loading or empty row are stacked as list header views above the paginated replies. The setup
 * hooks run in order: loadLayout, then findViewById and setListener build the layout and headers,
 * and processBiz creates the TopicDetailPresenter. From then on the presenter drives loading and
 * calls back through the TopicDetailContract.TopicDetailView methods to fill headers, counts and
 * error or deleted states. Replies are written in QuickReplyActivity, started for result with
 * request code 888; the draft text and images are kept both here and in that activity's static
 * fields so the bottom bar can preview them. Home presses, screen-off broadcasts or onStop move
 * stateName between cover and backstage and hand it to the presenter through applyState.
 */
package com.ralvodor.module.discovery.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.BigImageActivity;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.activity.QuickReplyActivity;
import com.ralvodor.ad.AdAnalysisManager;
import com.ralvodor.bean.HomeListener;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.PostReplyEventBus;
import com.ralvodor.bean.TopicDetailAd;
import com.ralvodor.bean.TopicDetailBean;
import com.ralvodor.event.ReplyForbiddenEvent;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.module.coupon.helper.CouponHelper;
import com.ralvodor.module.discovery.adapter.ReplyAdapter;
import com.ralvodor.module.discovery.adapter.ReplyListAdapter;
import com.ralvodor.module.discovery.mvp.TopicDetailContract;
import com.ralvodor.module.discovery.mvp.topicdetail.TopicDetailPresenter;
import com.ralvodor.module.discovery.view.TopicContentTitleBar;
import com.ralvodor.module.setting.view.FeedbackAty;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.performance.monitor.PagePerformance;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.ClipboardUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ImageUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.LoadingUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.view.dialog.ActionListDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import base.app.util.NetworkUtil;
import base.app.util.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 话题详情页
 */
public class TopicDetailActivity extends FrameBaseActivity implements TopicDetailContract.TopicDetailView {

    /**
     * Header slot that receives the banner built in addBigAd; it gets content only when showAd
     * sees at least one cover.
     */
    private FrameLayout adContainer;
    /**
     * Header holding the hot replies; showHotList removes and rebuilds all of its children on
     * every call.
     */
    private LinearLayout hotListLayout;
    private View commentHeader;

    /**
     * Created in processBiz, after every view and header exists; the click listeners and view
     * callbacks that call it depend on that order.
     */
    private TopicDetailPresenter presenter;
    /**
     * Empty FrameLayout header handed to presenter.setupListView in processBiz; what it displays
     * is decided there.
     */
    private View headerContainer;
    /**
     * Author and plate bar shown as the first header; showTtitleBar fills it or has it removed
     * through hideTitleBar.
     */
    private TopicContentTitleBar contentTitleBar;

    /**
     * Adds a blank row 12dp high; header rows need AbsListView.LayoutParams because the list lays
     * them out itself.
     */
    private void addSpacerHeader() {
        View spacerView = new View(this);
        spacerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(this, 12)));
        listView.addHeaderView(spacerView);
    }

    private void addTitleBarHeader() {
        contentTitleBar = new TopicContentTitleBar(this);
        listView.addHeaderView(contentTitleBar);
    }

    private void addContainerHeader() {
        headerContainer = new FrameLayout(this);
        listView.addHeaderView(headerContainer);
    }

    private void addAdHeader() {
        adContainer = createAdHeader();
        listView.addHeaderView(adContainer);
    }

    private void addHotListHeader() {
        hotListLayout = createHotListLayout();
        listView.addHeaderView(hotListLayout);
    }

    private void addCommentHeader() {
        commentHeader = createCommentHeader();
        listView.addHeaderView(commentHeader);
    }

    /**
     * The loading row is added last, below the tab bar; setHasReply later removes it and nulls
     * loadingFooter, so the removal happens only once.
     */
    private void addLoadingHeader() {
        loadingFooter = createLoadingView();
        listView.addHeaderView(loadingFooter);
    }

    /**
     * Inflated with a null parent so the list can attach it as a header; both this method and its
     * caller store the result in the same field.
     */
    private FrameLayout createAdHeader() {
        adContainer = (FrameLayout) getLayoutInflater().inflate(R.layout.layout_huati_ad_header, null);
        return adContainer;
    }

    private LinearLayout createHotListLayout() {
        hotListLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.bm_community_layout_hot_list, null);
        return hotListLayout;
    }

    /**
     * Inflates the tab bar that switches between the reply order and the newest order, and caches
     * its child views in fields so updateCommentCount and the comment-like methods can rewrite the
     * labels later.
     */
    private View createCommentHeader() {
        commentHeader = getLayoutInflater().inflate(R.layout.bm_community_post_detail_layout_comment_header, null);
        replyTab = (TextView) commentHeader.findViewById(R.id.tv_reply);
        newestTab = (TextView) commentHeader.findViewById(R.id.tv_newest);
        commentLikeCountView = (TextView) commentHeader.findViewById(R.id.tv_comment_like_count);
        cornerView = (TextView) commentHeader.findViewById(R.id.tv_corner);
        replySlider = commentHeader.findViewById(R.id.view_slide_reply);
        newestSlider = commentHeader.findViewById(R.id.view_slide_newest);
        // The corner badge on the newest tab stays visible until that tab has been tapped once;
        // the choice is stored under this preference key, so the badge survives restarts until
        // then.
        if (!SharedPrefs.getBoolean("TOPIC_DETAIL_TAB_NEWEAT", false)) {
            cornerView.setVisibility(View.VISIBLE);
        }
        replyTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isReplyAt(0) gates the switch: only when the presenter returns true are the
                // colours and sliders swapped and the pagination updated; a false answer leaves
                // the tab bar unchanged.
                if (presenter.isReplyAt(0)) {
                    replyTab.setTextColor(getColorById(R.color._333333));
                    newestTab.setTextColor(getColorById(R.color.text_item_name2));
                    replySlider.setVisibility(View.VISIBLE);
                    newestSlider.setVisibility(View.GONE);
                    presenter.updatePagination();
                }
            }
        });
        newestTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the reply tab: index 1 selects the newest order, with the colours and
                // sliders set the other way round.
                if (presenter.isReplyAt(1)) {
                    replyTab.setTextColor(getColorById(R.color.text_item_name2));
                    newestTab.setTextColor(getColorById(R.color._333333));
                    replySlider.setVisibility(View.GONE);
                    newestSlider.setVisibility(View.VISIBLE);
                    presenter.updatePagination();
                }
                // The badge is cleared and the flag persisted whether or not the presenter
                // accepted the switch.
                if (cornerView.getVisibility() == View.VISIBLE) {
                    cornerView.setVisibility(View.GONE);
                    SharedPrefs.putBoolean("TOPIC_DETAIL_TAB_NEWEAT", true);
                }
            }
        });
        return commentHeader;
    }

    /**
     * Builds the grey loading row shown under the tab bar until setHasReply runs: full width,
     * white background, 40dp top and 60dp bottom padding.
     */
    private TextView createLoadingView() {
        TextView tvFooter = new TextView(this);
        tvFooter.setTextColor(Color.parseColor("#b2b3b5"));
        tvFooter.setText(R.string.loading);
        tvFooter.setGravity(Gravity.CENTER);
        tvFooter.setPadding(0, DensityUtil.dip2px(this, 40), 0, DensityUtil.dip2px(this, 60));
        tvFooter.setBackgroundColor(Color.WHITE);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        tvFooter.setLayoutParams(params);
        return tvFooter;
    }

    private View titleView;
    private RefreshListView listView;
    private Button shareButton;

    /**
     * 底部回复布局
     */
    private View bottomBar;
    private Button rightButton;

    /**
     * header的List
     **/
    private TextView replyTab;
    private TextView newestTab;
    private TextView commentLikeCountView;
    private TextView cornerView;
    private View replySlider;
    private View newestSlider;

    private View loadFailView;

    /**
     * 删除dialog
     **/
    private Dialog deleteDialog;

    /**
     * No reply
     **/
    private TextView noReplyView;
    private TextView loadingFooter;

    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private AlertDialog deleteReplyDialog;
    private TextView titleText;
    private TextView quickReplyText;

    private View leftBackButton;
    private View textBack;
    private ActionListDialog postMenuDialog;
    private View shareLayout;
    private View commentLayout;
    private View likeLayout;
    private TextView commentCountView;
    private TextView likeCountView;
    private ImageView likeIcon;
    private ActionListDialog ownReplyMenuDialog;
    private ActionListDialog otherReplyMenuDialog;
    private CouponHelper couponHelper;

    /**
     * 被删除了的视图
     ***/
    private View deletedView;
    private ImageView deletedIcon;
    private View noExistView;

    /**
     * stateName is the value handed to presenter.applyCover. It starts as cover, is set to
     * backstage by a home press, a screen-off broadcast or onStop, and applyState puts it back to
     * cover once the presenter accepts a backstage state.
     */
    private static final String STATE_COVER = "cover";
    private static final String STATE_BACKSTAGE = "backstage";
    private String stateName = STATE_COVER;

    /**
     * Only created when isLowVersion is false; onDestroy stops it under the same condition.
     */
    private HomeListener mHomeKeyReceiver = null;
    private Dialog quickReplyDialog;
    /**
     * Set once a reply comes back from QuickReplyActivity; onBackPressed then returns result code
     * 999 to the caller.
     */
    private boolean isReplyTopic = false;
    /**
     * Set by onBackPressed and by a home press so that the next onPause or onStop skips
     * applyState; whichever of those sees a flag set clears both flags.
     */
    private boolean leavingByBack;
    private boolean hasReplyChanged = false;
    private boolean leavingByHome;
    /**
     * True when the SDK version is at least M. In that case the home and screen-off receivers are
     * never registered, and the backstage state is applied from onStop instead.
     */
    private boolean isLowVersion = false;
    /**
     * Created in processBiz. It runs the delayed backstage step after a home press, and onDestroy
     * clears its pending callbacks.
     */
    private Handler handler;
    /**
     * Quick reply draft, passed to QuickReplyActivity so the editor reopens with it, and read back
     * from its result or its static fields.
     */
    private String quickReplyContent;
    private ArrayList<Image> quickReplyImages;
    // 广告点击统计参数
    private HashMap<String, String> adParams = new HashMap<>();

    @Override
    protected void setSwipeBackLayout() {
        // 帖子详情页不使用滑动返回
    }

    /**
     * Runs first of the setup hooks. It sets window flags, keeps the screen on, decides
     * isLowVersion, then lays the coupon view over the main layout; couponHelper must exist before
     * processBiz passes it to the presenter.
     */
    @Override
    protected void loadLayout() {
        setupWindowFlags();
        PagePerformance.start();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (ConfigUtil.getSdkVersion() >= Build.VERSION_CODES.M) {
            isLowVersion = true;
        }
        RelativeLayout mainLayout = (RelativeLayout) View.inflate(this, R.layout.activity_topic_detail, null);
        setContentView(mainLayout);
        // addContentView adds the coupon view on top of the content set just before, matching the
        // window's width and height.
        View couponView = View.inflate(this, R.layout.activity_topic_detail_coupon, null);
        couponHelper = new CouponHelper(couponView);
        addContentView(couponHelper.itemView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Looks up the views, then adds the headers. The more and share buttons start hidden;
     * rightButton is shown later by loadComplete.
     */
    @Override
    protected void findViewById() {
        loadFailView = findViewById(R.id.ly_loading_fail);
        loadingLayout = (LinearLayout) findViewById(R.id.ly_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        titleView = findViewById(R.id.view_title);
        leftBackButton = titleView.findViewById(R.id.navi_bar_leftbtn);
        textBack = titleView.findViewById(R.id.text_back);
        textBack.setVisibility(View.GONE);
        titleText = (TextView) titleView.findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.chatdetail_title);
        rightButton = (Button) titleView.findViewById(R.id.right_btn);
        rightButton.setVisibility(View.GONE);
        rightButton.setText(getString(R.string.more));
        shareButton = (Button) titleView.findViewById(R.id.btnShare);
        shareButton.setVisibility(View.GONE);
        shareButton.setText(R.string.share);
        likeLayout = findViewById(R.id.layout_like);
        likeLayout.setOnClickListener(this);
        shareLayout = findViewById(R.id.layout_interact_share);
        shareLayout.setOnClickListener(this);
        commentLayout = findViewById(R.id.layout_interact_comment);
        commentLayout.setOnClickListener(this);
        commentCountView = (TextView) findViewById(R.id.tv_interact_comment);
        quickReplyText = (TextView) findViewById(R.id.text_quick_reply);
        bottomBar = findViewById(R.id.rel_bottom);
        likeCountView = (TextView) findViewById(R.id.tv_like);
        likeIcon = (ImageView) findViewById(R.id.iv_like);
        listView = (RefreshListView) findViewById(R.id.listDetail);
        // Pull-to-refresh and pull-to-load start off while auto load on scroll is on; the
        // presenter toggles loading later through setPullLoadEnable.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setmEnableAutoLoad(true);
        mViewGone(loadFailView);
        mViewGone(bottomBar);
        mViewVisible(titleText);
        mViewVisible(leftBackButton);
        // The order of these calls fixes the order on screen: title bar, container, ad, hot
        // replies, spacer, tab bar, loading row. The comment button's jump to the last header
        // relies on this order.
        addTitleBarHeader();
        addContainerHeader();
        addAdHeader();
        addHotListHeader();
        addSpacerHeader();
        addCommentHeader();
        addLoadingHeader();
    }

    @Override
    protected void setListener() {
        leftBackButton.setOnClickListener(this);
        // onRefresh does nothing because pull refresh is disabled in findViewById; onLoadMore asks
        // the presenter for the next page with false.
        listView.setMyListViewListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                presenter.loadNextPage(false);
            }
        });
    }

    @Override
    protected void processBiz() {
        // The presenter is built here because setupListView needs listView and the container
        // header, both created in findViewById.
        handler = new Handler();
        presenter = new TopicDetailPresenter(this, this, couponHelper);
        presenter.setupListView(listView, (ViewGroup) headerContainer);
        presenter.onRefreshComplete();
        // The receivers are registered only below M; on M and above onStop handles the backstage
        // state.
        if (!isLowVersion) {
            registerHomeListener();
            registerScreenReceiver();
        }
        ClipboardUtil.bindScrollToTop(titleView, listView);
        leftBackButton.setVisibility(View.VISIBLE);
        // backString from the caller's intent labels the back button; a missing or empty extra
        // falls back to the default back text.
        String backString = getIntent().getStringExtra("backString");
        NetworkUtil.setBackText(this, TextUtils.isEmpty(backString) ? getString(R.string.back) : backString);
        // Four report reasons; both report dialogs list them and pass the chosen index to
        // presenter.reportReply.
        reportReasons = new String[]{getString(R.string.huatidetail_jubao_1), getString(R.string.huatidetail_jubao_2),
                getString(R.string.huatidetail_jubao_3), getString(R.string.huatidetail_jubao_4)};
        // Users who are not logged in (id 0 or below) have the more and share buttons hidden here.
        if (LoginHelper.getUserId() <= 0) {
            rightButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View view) {
        // Shared click handler for the bar buttons and for reply rows, told apart by view id.
        switch (view.getId()) {
            case R.id.text_quick_reply:
                // Dismisses any showing quick reply dialog first, then sends logged-out users to
                // login and everyone else to a top-level reply with reply id "0" and an empty
                // nick.
                if (quickReplyDialog != null && quickReplyDialog.isShowing()) {
                    quickReplyDialog.dismiss();
                }
                if (LoginHelper.getUserId() <= 0) {
                    LoginHelper.startLogin(this, 1);
                } else {
                    openQuickReply("0", "");
                }
                break;
            case R.id.layout_like:
                // likeIcon enabled means the post is not liked yet (see showPostLike): then the
                // presenter scrolls to the replies; otherwise the keyboard is opened.
                if (likeIcon.isEnabled()) {
                    presenter.scrollToReply();
                } else {
                    presenter.showKeyboard();
                }
                break;
            case R.id.layout_interact_comment:
                if (listView != null) {
                    // Posted so the selection happens after the pending layout; selecting the last
                    // header row lands just above the first reply.
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            listView.setSelection(listView.getHeaderViewsCount() - 1);
                        }
                    });
                }
                break;
            case R.id.layout_interact_share:
                presenter.share();
                break;
            case R.id.navi_bar_leftbtn:
            case R.id.imgBack:
                onBackPressed();
                break;
            case R.id.btnShare:
                EventTracker2.trackEvent(this, getString(R.string.event_find_post_share));
                presenter.share();
                break;
            case R.id.right_btn:
                showPostMenu();
                break;
            case R.id.rel_chatdetail_item:
            case R.id.imgIcon:
            case R.id.textUserNameFrom:
            case R.id.reply_img:
            case R.id.tv_reply:
                // Reply rows carry their TopicReplyListParseBean.Reply in the view tag, and the
                // inner switch picks the action by the same id.
                Object tag = view.getTag();
                TopicReplyListParseBean.Reply reply = (TopicReplyListParseBean.Reply) tag;
                switch (view.getId()) {
                    case R.id.rel_chatdetail_item:
                        // selectedReply is the reply every later menu action works on; the
                        // own-reply menu with delete is shown when the reply's memberid is the
                        // current user.
                        if (tag != null && tag instanceof TopicReplyListParseBean.Reply) {
                            selectedReply = (TopicReplyListParseBean.Reply) tag;
                            if (presenter.isCurrentUser(selectedReply.memberid)) {
                                showOwnReplyMenu();
                            } else {
                                showOtherReplyMenu();
                            }
                        }
                        LogUtil.info(currentPageName + " 点击列表的item", "checkinid=" + "," + "reply=" + tag);
                        break;
                    case R.id.imgIcon:
                    case R.id.textUserNameFrom:
                        if (LoginHelper.getUserId() <= 0) {
                            LoginHelper.startLogin(this, 1);
                            return;
                        }
                        // Opens a chat with the reply's author; logged-out users are sent to login
                        // and nothing else happens.
                        openUserChat(reply);
                        break;
                    case R.id.reply_img:
                        // Shows the reply's picture in BigImageActivity; no login is needed.
                        openBigImage(view);
                        return;
                    case R.id.tv_reply:
                        if (LoginHelper.getUserId() <= 0) {
                            LoginHelper.startLogin(this, 1);
                            return;
                        }
                        // Replies to this reply: QuickReplyActivity receives its reply id and
                        // nick.
                        openQuickReply(reply.replyid, reply.nick);
                        break;
                }
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
        // Hides the keyboard before the configuration change reaches the base class.
        presenter.hideKeyboard();
        super.onConfigurationChanged(paramConfiguration);
    }

    @Override
    public void onDestroy() {
        // Releases the presenter, stops the home watcher and screen receiver only under the
        // condition that registered them, sends the duration event, and drops pending handler work
        // such as the delayed backstage step.
        presenter.release();
        if (!isLowVersion) {
            mHomeKeyReceiver.stopWatch();
            unregisterScreenReceiver();
        }
        presenter.sendDurationEvent();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        addDialog(postMenuDialog);
        addDialog(otherReplyMenuDialog);
        ImageUtil.recycle(deletedIcon);
        // Clears the draft here and in QuickReplyActivity's static fields before the activity goes
        // away.
        clearQuickReply();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // A plain pause, not caused by back or home, applies the current stateName; after back or
        // home the one-shot flags are cleared instead, because those paths have already handled
        // the state.
        if (!leavingByBack && !leavingByHome) {
            LogUtil.debug("onPause");
            applyState();
        } else {
            leavingByBack = false;
            leavingByHome = false;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Each return to the front passes this activity and adParams, which is filled when the ad
        // was clicked, to the presenter's duration report.
        presenter.reportDuration(this, adParams);
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only on M and above: when the whole app has gone to the background and neither back nor
        // home caused it, backstage is applied; below M the home listener and screen receiver do
        // this instead.
        if (isLowVersion) {
            if (NetworkUtil.isAppInBackground(this)) {
                if (!leavingByBack && !leavingByHome) {
                    LogUtil.debug("onStop");
                    // 进入后台状态，后台运行
                    stateName = STATE_BACKSTAGE;
                    applyState();
                } else {
                    leavingByBack = false;
                    leavingByHome = false;
                }
            }
        }
    }

    /**
     * Event-bus handler for a reply posted elsewhere: only a reply whose post_id matches this post
     * clears the draft and is added to the list.
     */
    public void onEvent(PostReplyEventBus action) {
        if (action != null && quickReplyText != null) {
            TopicReplyListParseBean.Reply reply = action.getReply();
            if (reply != null && presenter.getPostId().equals(action.getReply().post_id)) {
                clearQuickReply();
                presenter.addReply(reply);
            }
        }
    }

    /**
     * Posting-ban dialog with two actions: open feedback with isChatGag set, or open the URL
     * stored in the manifest meta-data under CHAT_GAG_URL.
     */
    public void onEvent(ReplyForbiddenEvent event) {
        DialogUtil.showChoiceDialog(this, getString(R.string.topic_limit_msg), "",
                getString(R.string.ban_needappeal), getString(R.string.ban_fordetails),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(TopicDetailActivity.this, FeedbackAty.class);
                        intent.putExtra("isChatGag", true);
                        startActivity(intent);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UrlRouter.open(TopicDetailActivity.this,
                                ConfigUtil.getMetaData(TopicDetailActivity.this, "CHAT_GAG_URL"));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result code, 999 or not, reaches handleActivityResult with the request code;
        // afterwards the share SDK receives the same result so that share callbacks complete.
        switch (resultCode) {
            case 999:
                handleActivityResult(requestCode, data);
                break;
            default:
                handleActivityResult(requestCode, data);
                break;
        }
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Result 999 tells the caller that a reply was made here; leavingByBack makes the next
        // onPause skip applyState.
        if (isReplyTopic) {
            setResult(999);
        }
        leavingByBack = true;
        finish();
    }

    private void setupWindowFlags() {
        // Hardware acceleration is requested unless Build.MODEL, lowercased, starts with this
        // prefix; a null model also takes the accelerated path.
        if (Build.MODEL != null && Build.MODEL.toLowerCase().startsWith("mi 2")) {

        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }

    private void registerHomeListener() {
        mHomeKeyReceiver = new HomeListener(this);
        // On a home press while the app is still in front, cover is applied at once and backstage
        // 200ms later through handler; leavingByHome makes the following onPause skip its own
        // applyState.
        mHomeKeyReceiver.setOnHomePressedListener(new HomeListener.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                if (!NetworkUtil.isAppInBackground(TopicDetailActivity.this)) {
                    leavingByHome = true;
                    stateName = STATE_COVER;
                    applyState();
                    LogUtil.debug("onHomePressed");
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            stateName = STATE_BACKSTAGE;
                            applyState();
                        }
                    }, 200);
                }
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeKeyReceiver.startWatch();
    }

    private void openUserChat(TopicReplyListParseBean.Reply reply) {
        // Passes the reply author both as plain extras and as a bundle with the member id parsed
        // to a long; IntentHelper.prepareUserIntent completes the intent before it starts.
        Intent i = new Intent();
        i.putExtra("targetid", reply.memberid);
        i.putExtra("showName", reply.nick);
        i.putExtra("showIconUrl", reply.photo);
        Bundle bundle = new Bundle();
        bundle.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(reply.memberid));
        bundle.putString("INTENT_USER_NAME", reply.nick);
        i.putExtras(bundle);
        IntentHelper.prepareUserIntent(this, i);
        startActivity(i);
    }

    private void openBigImage(View view) {
        TopicReplyListParseBean.Reply tag = (TopicReplyListParseBean.Reply) view.getTag();
        Intent i = new Intent(this, BigImageActivity.class);
        Bundle bundle = new Bundle();
        // The reply's pics string goes in as a one-element list at position 0, together with the
        // reply id, content, post id and ishuati set to true.
        final String pics = tag.pics;
        ArrayList<String> pic = new ArrayList<String>();
        pic.add(pics);
        bundle.putSerializable("pics", pic);
        bundle.putString("replyid", tag.replyid);
        bundle.putInt("position", 0);
        bundle.putString("content", tag.content);
        bundle.putBoolean("ishuati", true);
        bundle.putString("post_id", presenter.getPostId());
        i.putExtras(bundle);
        startActivity(i);
    }

    /**
     * Request code 888 is matched in handleActivityResult. The current draft content and images
     * are sent along so the editor restores them.
     */
    private void openQuickReply(String replyId, String nick) {
        MobclickAgent.onEvent(this, "CLK_MESSAGE_REPLY");
        Intent intent = new Intent(this, QuickReplyActivity.class);
        intent.putExtra("replyid", replyId);
        intent.putExtra("nick", nick);
        intent.putExtra("post_id", presenter.getPostId());
        intent.putExtra("plate_id", presenter.getPlateId());
        intent.putExtra("isReplyHuati", true);
        intent.putExtra("quickReplyContent", quickReplyContent);
        intent.putExtra("quickReplyImages", quickReplyImages);
        startActivityForResult(intent, 888);
    }

    private void updateQuickReplyPreview(Intent intent) {
        if (quickReplyText != null) {
            // With no intent the draft comes from QuickReplyActivity's static fields; otherwise it
            // comes from the result extras.
            if (intent == null) {
                quickReplyContent = QuickReplyActivity.replyContent;
                quickReplyImages = QuickReplyActivity.selectImgList;
            } else {
                quickReplyContent = intent.getStringExtra("quickReplyContent");
                quickReplyImages = intent.getParcelableArrayListExtra("quickReplyImages");
            }
            // An empty draft with no images shows the plain reply label. Otherwise a red
            // five-character prefix marks the draft: "[图片] " when images exist, else "[草稿] ". For
            // content "hi" with no images, the label reads "[草稿] hi" with its first five
            // characters red.
            if (TextUtils.isEmpty(quickReplyContent) && (quickReplyImages == null || quickReplyImages.size() == 0)) {
                quickReplyText.setText(R.string.reply);
            } else {
                String imagePrefix;
                if (quickReplyImages != null && quickReplyImages.size() > 0) {
                    imagePrefix = "[图片] ";
                } else {
                    imagePrefix = "[草稿] ";
                }
                SpannableStringBuilder builder = new SpannableStringBuilder(imagePrefix);
                builder.append(quickReplyContent);
                builder.setSpan(new ForegroundColorSpan(Color.parseColor("#fe4444")), 0,
                        imagePrefix.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ExpressionUtil.getInstance(this).setText(quickReplyText, builder);
            }
            LogUtil.verbose("quickReplyImages=" + quickReplyImages);
        }
    }

    private void handleActivityResult(int requestCode, Intent intent) {
        // Only request 888 is handled: a returned intent goes to handleQuickReplyResult, while a
        // null intent clears the draft.
        if (requestCode == 888) {
            // 从快速回复返回
            if (intent != null && quickReplyText != null) {
                handleQuickReplyResult(intent);
            } else {
                clearQuickReply();
            }
        }
    }

    private void handleQuickReplyResult(Intent intent) {
        // Marks that a reply happened, so back returns 999. Unless DO_NOT_LOAD_THE_LAST is true,
        // the parcelable COMMUNITY_REPLY is added to the list; then the bottom label is refreshed
        // from the intent's draft extras.
        isReplyTopic = true;
        hasReplyChanged = true;
        if (!intent.getBooleanExtra("DO_NOT_LOAD_THE_LAST", false)) {
            TopicReplyListParseBean.Reply reply = intent != null ? (TopicReplyListParseBean.Reply) intent
                    .getParcelableExtra("COMMUNITY_REPLY") : null;
            presenter.addReply(reply);
        }
        updateQuickReplyPreview(intent);
    }

    private String[] reportReasons;
    private TopicReplyListParseBean.Reply selectedReply;

    private void showDeleteDialog() {
        // Confirm dialog for deleting the whole post; the dialog is stored in deleteDialog so the
        // confirm click can call presenter.deletePost and then dismiss it.
        deleteDialog = DialogUtil.showConfirmDialog(this, getString(R.string.delete_post), getString(R.string.dialogTitle), 0, null, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presenter.deletePost();
                deleteDialog.dismiss();
            }
        }, getString(R.string.cancel), getString(R.string.confirm), 4);
    }

    private void deleteSelectedReply() {
        // Passes the reply and its id to the presenter; nothing happens when no reply was
        // selected.
        if (selectedReply != null) {
            presenter.deleteReply(selectedReply, selectedReply.replyid);
        }
    }

    private void clearQuickReply() {
        // Resets both copies of the draft, the fields here and QuickReplyActivity's static
        // replyContent and selectImgList, so the next editor opens empty.
        quickReplyText.setText(R.string.reply);
        quickReplyContent = "";
        QuickReplyActivity.replyContent = "";
        QuickReplyActivity.selectImgList.clear();
        if (quickReplyImages != null && quickReplyImages.size() > 0) {
            quickReplyImages.clear();
        }
    }

    @Override
    public void delDeadline() {
        // 申请取消删除原因对话框的实现代码
        String[] items = {getString(R.string.apply_delreason_1_tip),
                getString(R.string.apply_delreason_2_tip),
                getString(R.string.apply_delreason_3_tip), getString(R.string.cancel)};
        // Three reasons plus cancel: positions 0 to 2 map to reason types 1 to 3, and the cancel
        // row does nothing.
        new AlertDialog.Builder(this).setTitle(getString(R.string.apply_del_tip))
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                onDeleteReasonSelected(1);
                                break;
                            case 1:
                                onDeleteReasonSelected(2);
                                break;
                            case 2:
                                onDeleteReasonSelected(3);
                                break;
                            case 3:
                        }
                    }
                }).create().show();
    }

    @Override
    public void hideTitleBar() {
        // The header is removed on the UI thread, whatever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (listView != null && contentTitleBar != null) {
                    listView.removeHeaderView(contentTitleBar);
                }
            }
        });
    }

    @Override
    public void showPostLike(TopicDetailBean bean) {
        // likeIcon's enabled state stands for "not yet liked"; addLike and minusLike read and flip
        // it, while the shown count is taken from the post.
        if (bean != null && bean.post != null) {
            boolean enable = !bean.post.isLike();
            likeIcon.setEnabled(enable);
            likeCountView.setText(String.valueOf(bean.post.likeCount));
        }
    }

    @Override
    public void addLike() {
        // Acts only when the post is not yet liked: disables the icon and adds one to the shown
        // number, reading 0 when the text does not parse, so "4" becomes "5".
        if (likeIcon.isEnabled()) {
            likeIcon.setEnabled(false);
            int likeCount = ParseUtil.toInt(likeCountView.getText().toString(), 0);
            likeCount++;
            likeCountView.setVisibility(likeCount > 0 ? View.VISIBLE : View.GONE);
            likeCountView.setText(String.valueOf(likeCount));
        }
    }

    @Override
    public void minusLike() {
        // Mirror of addLike: acts only when liked, re-enables the icon and lowers the shown count
        // but never below 0; "1" becomes "0" and the count view is hidden.
        if (!likeIcon.isEnabled()) {
            likeIcon.setEnabled(true);
            int likeCount = ParseUtil.toInt(likeCountView.getText().toString(), 0);
            likeCount = likeCount > 0 ? likeCount - 1 : 0;
            likeCountView.setVisibility(likeCount > 0 ? View.VISIBLE : View.GONE);
            likeCountView.setText(String.valueOf(likeCount));
        }
    }

    @Override
    public void showHotList(final ArrayList<TopicReplyListParseBean.Reply> replies) {
        // Rebuilds the hot-reply header from scratch: a 12dp spacer, the hot title row, then
        // either a grey no-reply text or one inflated row per non-null reply. Rows are added by
        // hand through a ReplyListAdapter, and each row's ViewHolder is stored by reply id so that
        // like changes can rebind that row alone.
        if (hotListLayout != null) {
            hotListLayout.removeAllViews();
            View spacerHeader = new View(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    DensityUtil.dip2px(this, 12));
            spacerHeader.setLayoutParams(params);
            hotListLayout.addView(spacerHeader);
            View hotView = getLayoutInflater().inflate(R.layout.bm_community_layout_hot_header, null);
            hotListLayout.addView(hotView);
            if (replies == null || replies.isEmpty()) {
                TextView tv_noreply = new TextView(this);
                tv_noreply.setTextColor(Color.parseColor("#b2b3b5"));
                tv_noreply.setText(R.string.detail_reply);
                tv_noreply.setGravity(Gravity.CENTER);
                tv_noreply.setPadding(0, DensityUtil.dip2px(this, 40), 0, DensityUtil.dip2px(this, 40));
                tv_noreply.setBackgroundColor(Color.WHITE);
                hotListLayout.addView(tv_noreply);
            } else {
                final Map<String, ReplyListAdapter.ViewHolder> replyViewHolders = new HashMap<>();
                ReplyListAdapter currentAdapter = presenter.getReplyAdapter();
                // onLike and onUnlike update the matching reply in this hot list and rebind it in
                // place, passing a null view and the holder stored under the reply id. The map
                // keeps one holder per id: the last row created for it.
                ReplyListAdapter replyListAdapter = new ReplyListAdapter(this, replies) {
                    @Override
                    public void onLike(int position, String replyid) {
                        int size = replies.size();
                        for (int i = 0; i < size; i++) {
                            TopicReplyListParseBean.Reply reply = replies.get(i);
                            if (TextUtils.equals(replyid, reply.replyid)) {
                                // A like only counts once; a reply that is already liked keeps its
                                // count but is still rebound.
                                if (!reply.isLike()) {
                                    reply.isLike = 1;
                                    reply.likeCount++;
                                }
                                try {
                                    bindView(i, null, replyViewHolders.get(replyid), reply);
                                } catch (Exception ignore) {
                                    ignore.printStackTrace();
                                }
                            }
                        }
                    }

                    @Override
                    public void onUnlike(int position, String replyid) {
                        int size = replies.size();
                        for (int i = 0; i < size; i++) {
                            TopicReplyListParseBean.Reply reply = replies.get(i);
                            if (TextUtils.equals(replyid, reply.replyid)) {
                                // Unlike lowers the count by one only if the reply was liked,
                                // never below 0: 3 becomes 2 and 0 stays 0.
                                if (reply.isLike()) {
                                    reply.isLike = 0;
                                    int likeCount = reply.likeCount;
                                    if (reply.likeCount > 0) {
                                        likeCount--;
                                    } else {
                                        likeCount = 0;
                                    }
                                    reply.likeCount = likeCount;
                                }
                                try {
                                    bindView(i, null, replyViewHolders.get(replyid), reply);
                                } catch (Exception ignore) {
                                    ignore.printStackTrace();
                                }
                            }
                        }
                    }
                };
                // When the main reply adapter is a ReplyAdapter, it receives this hot-list adapter
                // through setHotListAdapter.
                if (currentAdapter instanceof ReplyAdapter) {
                    ReplyAdapter adapter = (ReplyAdapter) currentAdapter;
                    adapter.setHotListAdapter(replyListAdapter);
                }
                int size = replies.size();
                for (int i = 0; i < size; i++) {
                    TopicReplyListParseBean.Reply reply = replies.get(i);
                    // Null entries are skipped but the index i still advances, so the positions
                    // passed to bindView follow places in replies, not rows on screen.
                    if (reply != null) {
                        View view = getLayoutInflater().inflate(R.layout.item_huati_detail_message, null);
                        ReplyListAdapter.ViewHolder replyViewHolder = replyListAdapter.createViewHolder(view);
                        replyListAdapter.bindView(i, view, replyViewHolder, reply);
                        hotListLayout.addView(view);
                        replyViewHolders.put(reply.replyid, replyViewHolder);
                    }
                }
            }
        }
    }

    private void onDeleteReasonSelected(int typeIndex) {
    }

    /**
     * 点击事件实现
     **/
    public void onListClick(TopicReplyListParseBean.Reply reply) {
        // Same menu choice as the rel_chatdetail_item click, for callers that already hold the
        // reply; a null reply only logs.
        if (reply != null) {
            selectedReply = reply;
            if (presenter.isCurrentUser(selectedReply.memberid)) {
                showOwnReplyMenu();
            } else {
                showOtherReplyMenu();
            }
        }
        LogUtil.info(currentPageName + " 点击列表的item", "checkinid=" + "," + "reply=" + reply);
    }

    public void replyLike(int position, TopicReplyListParseBean.Reply reply) {
        // Like at a list position is forwarded to the presenter's updateReply; replyUnlike below
        // forwards to unlikeReply.
        presenter.updateReply(position, reply);
    }

    public void replyUnlike(int position, TopicReplyListParseBean.Reply reply) {
        presenter.unlikeReply(position, reply);
    }

    private void applyState() {
        // Asks the presenter to apply stateName. When it accepts and the state was backstage,
        // stateName returns to cover, so a later plain pause applies cover again; a refused state
        // is kept.
        if (presenter.applyCover(stateName)) {
            if (!STATE_COVER.equals(stateName)) {
                // 进入后台状态的，
                stateName = STATE_COVER;
            }
        }
    }

    private void registerScreenReceiver() {
        // 注册屏幕关闭的广播
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        // Only ACTION_SCREEN_OFF is in the filter.
        registerReceiver(screenReceiver, intentFilter);
    }

    private void unregisterScreenReceiver() {
        if (screenReceiver != null) {
            // unregisterReceiver throws when the receiver is not registered, so the call is
            // wrapped and any exception is ignored.
            try {
                unregisterReceiver(screenReceiver);
            } catch (Exception e) {
            }
        }
    }

    private final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // On screen off while the app is still in front, stateName becomes backstage and is
            // applied at once.
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                if (!NetworkUtil.isAppInBackground(TopicDetailActivity.this)) {
                    stateName = STATE_BACKSTAGE;
                    applyState();
                    LogUtil.debug("Intent.ACTION_SCREEN_OFF");
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                LogUtil.debug("Intent.ACTION_SCREEN_ON");
            }
        }
    };

    public void setReplyVisible(boolean reply) {
        // Shows or hides the bottom reply bar.
        bottomBar.setVisibility(reply ? View.VISIBLE : View.GONE);
    }

    public void requireLyNoData() {
        // Builds the grey no-reply row; setHasReply creates it only when the field is null and
        // reuses it afterwards.
        noReplyView = new TextView(this);
        noReplyView.setTextColor(Color.parseColor("#b2b3b5"));
        noReplyView.setText(R.string.detail_reply);
        noReplyView.setGravity(Gravity.CENTER);
        noReplyView.setPadding(0, DensityUtil.dip2px(this, 40), 0, DensityUtil.dip2px(this, 60));
        noReplyView.setBackgroundColor(Color.WHITE);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        noReplyView.setLayoutParams(lp);
    }

    private void toggleDeletedView(boolean visible) {
        // The deleted layout lives in a ViewStub: making the stub visible inflates it, then the
        // inflated views are found by id and cached, so later calls only change visibility.
        if (deletedView == null) {
            View vStubDelete = findViewById(R.id.vstub_post_deleted);
            vStubDelete.setVisibility(View.VISIBLE);
            deletedView = findViewById(R.id.classchatdetail_del_rl);
            deletedIcon = (ImageView) findViewById(R.id.iv_icon);
        }
        deletedView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setPullLoadEnable(boolean enable) {
        listView.setPullLoadEnable(enable);
    }

    private void stopListLoading() {
        // Ends both the refresh and the load-more states of the list.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    private void toggleNoExistView(boolean visible) {
        // Inflates the not-found ViewStub on first use and caches the inflated layout, as
        // toggleDeletedView does.
        if (noExistView == null) {
            findViewById(R.id.vstub_post_no_exits).setVisibility(View.VISIBLE);
            noExistView = findViewById(R.id.classchatdetail_no_exits_rl);
        }
        noExistView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void showOtherReplyMenu() {
        // Built once and reused: reply, copy, report. Every item first requires login, and the
        // position numbers in the switch must follow the order in which items are added.
        if (otherReplyMenuDialog == null) {
            otherReplyMenuDialog = new ActionListDialog(this);
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.chatdetail_reply));
            items.add(getString(R.string.chatdetail_copy));
            items.add(getString(R.string.pop_jubao));
            otherReplyMenuDialog.setItems(items);
            ActionListDialog.ItemClickListener listener = new ActionListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Context context = view.getContext();
                    if (LoginHelper.getUserId() <= 0) {
                        LoginHelper.startLogin(context, 1);
                    } else {
                        switch (position) {
                            case 0:
                                replySelected();
                                break;
                            case 1:
                                copySelectedReply(context);
                                break;
                            case 2:
                                reportSelectedReply(context);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
            otherReplyMenuDialog.setOnItemClickListener(listener);
            addDialog(otherReplyMenuDialog);
        }
        otherReplyMenuDialog.show();
    }

    private void showOwnReplyMenu() {
        // Menu for the user's own reply: reply, copy, delete, report, built once like the other
        // menu; delete at position 2 moves report to position 3.
        if (ownReplyMenuDialog == null) {
            ownReplyMenuDialog = new ActionListDialog(this);
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.chatdetail_reply));
            items.add(getString(R.string.chatdetail_copy));
            items.add(getString(R.string.delete));
            items.add(getString(R.string.pop_jubao));
            ownReplyMenuDialog.setItems(items);
            ActionListDialog.ItemClickListener listener = new ActionListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Context context = view.getContext();
                    if (LoginHelper.getUserId() <= 0) {
                        LoginHelper.startLogin(context, 1);
                    } else {
                        switch (position) {
                            case 0:
                                replySelected();
                                break;
                            case 1:
                                copySelectedReply(context);
                                break;
                            case 2:
                                showDeleteReplyDialog(context);
                                break;
                            case 3:
                                reportSelectedReply(context);
                                break;
                            default:
                                break;
                        }
                    }
                }
            };
            ownReplyMenuDialog.setOnItemClickListener(listener);
            addDialog(ownReplyMenuDialog);
        }
        ownReplyMenuDialog.show();
    }

    private void reportSelectedReply(Context context) {
        if (selectedReply != null) {
            // Picking a reason dismisses the list, shows a toast and reports the selected reply
            // with the reason index which.
            new AlertDialog.Builder(context).setTitle(context.getString(R.string.usershow_jubao_tip))
                    .setItems(reportReasons, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ToastUtil.show(TopicDetailActivity.this,
                                    getString(R.string.huati_chatdetail_jubao_pop));
                            presenter.reportReply(reportReasons, selectedReply.replyid, which);
                        }
                    }).create().show();
        }
    }

    private void showDeleteReplyDialog(Context context) {
        // Confirming deletes selectedReply through the presenter; a new dialog is created on each
        // call.
        deleteReplyDialog = DialogUtil.showConfirmDialog(context, getString(R.string.delete_timelinereply),
                getString(R.string.dialogTitle), 0, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        deleteSelectedReply();
                        deleteReplyDialog.dismiss();
                    }
                }, getString(R.string.cancel), getString(R.string.confirm), 4);
        addDialog(deleteReplyDialog);
    }

    private void copySelectedReply(Context context) {
        if (selectedReply != null) {
            // Copies the selected reply's text to the clipboard and confirms with a toast.
            ClipboardUtil.copy(selectedReply.content, context);
            ToastUtil.show(context, R.string.chatdetail_copyed);
        }
    }

    private void replySelected() {
        if (selectedReply != null) {
            // Opens the quick reply editor aimed at the selected reply.
            openQuickReply(selectedReply.replyid, selectedReply.nick);
        }
    }

    private void showPostMenu() {
        // The items are fixed the first time the menu opens: report always, delete only if the
        // user was the author or canDeletePost was true at that moment; position 1 exists only
        // when delete was added.
        if (postMenuDialog == null) {
            ArrayList<String> items = new ArrayList<>();
            items.add(getString(R.string.pop_jubao));
            if (presenter.isAuthor() || presenter.canDeletePost()) {
                items.add(getString(R.string.pop_shanchu));
            }
            ActionListDialog.ItemClickListener listener = new ActionListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    switch (position) {
                        case 0:
                            jubaoHuatiDetail();
                            break;
                        case 1:
                            showDeleteDialog();
                            break;
                        default:
                            break;
                    }
                }
            };
            postMenuDialog = new ActionListDialog(this);
            postMenuDialog.setItems(items);
            postMenuDialog.setOnItemClickListener(listener);
            addDialog(postMenuDialog);
        }
        postMenuDialog.show();
    }

    public void jubaoHuatiDetail() {
        // Reports the post itself: same reasons list, with reply id "0" passed to the presenter.
        new AlertDialog.Builder(this).setTitle(getString(R.string.usershow_jubao_tip))
                .setItems(reportReasons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ToastUtil.show(TopicDetailActivity.this,
                                getString(R.string.huati_chatdetail_jubao_pop));
                        presenter.reportReply(reportReasons, "0", which);
                    }
                }).create().show();
    }

    @Override
    public void updateCommentCount(int commentCount) {
        // Writes the count into the tab label through the reply_count format and into the bottom
        // bar as a bare number.
        replyTab.setText(getString(R.string.reply_count, commentCount));
        commentCountView.setText(String.valueOf(commentCount));
    }

    @Override
    public void updateCommentLikeCount(int likeCount) {
        commentLikeCountView.setText(getString(R.string.reply_total_like_count, likeCount));
    }

    @Override
    public void addCommentLikeCount() {
        // Recovers the current count from the label by cutting off its last two characters and
        // parsing the rest, so the label must hold the number followed by exactly two characters.
        // A label of "12" plus two characters becomes 13; a label of one character or less, or one
        // that does not parse, leaves the count unchanged.
        String countText = commentLikeCountView.getText().toString();
        if (!TextUtils.isEmpty(countText)) {
            int length = countText.length();
            if (length > 1) {
                length -= 2;
                countText = countText.substring(0, length);
                try {
                    int count = Integer.valueOf(countText);
                    updateCommentLikeCount(count + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void minusCommentLikeCount() {
        // Same parsing as addCommentLikeCount, then one less, never below 0.
        String countText = commentLikeCountView.getText().toString();
        if (!TextUtils.isEmpty(countText)) {
            int length = countText.length();
            if (length > 1) {
                length -= 2;
                countText = countText.substring(0, length);
                try {
                    int count = Integer.valueOf(countText);
                    count = count > 0 ? count - 1 : 0;
                    updateCommentLikeCount(count);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void showNoResultView(boolean listEnabled) {
        // Forwards the flag to the list's no-more-data state.
        listView.setNoMoreData(listEnabled);
    }

    /**
     * 空白页
     **/
    @Override
    public void setHasReply(boolean hasReply) {
        // The loading row goes away on the first call; the no-reply row is removed every time and
        // re-added only when there are no replies, so repeated calls never stack it.
        if (loadingFooter != null) {
            listView.removeHeaderView(loadingFooter);
            loadingFooter = null;
        }
        if (noReplyView != null) {
            listView.removeHeaderView(noReplyView);
        }
        if (!hasReply) {
            if (noReplyView == null) {
                requireLyNoData();
            }
            listView.addHeaderView(noReplyView);
        }
    }

    @Override
    public void loadComplete() {
        // Switches the page to its loaded state on the UI thread: shows the more button and the
        // bottom bar, attaches the quick-reply click and stops the loading animation. Until this
        // runs, the quick-reply text has no click listener.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setOnClickListener(TopicDetailActivity.this);
                setReplyVisible(true);
                quickReplyText.setOnClickListener(TopicDetailActivity.this);
                setLoadingVisible(false);
            }
        });
    }

    @Override
    public void showPostNoExit() {
        // Replaces the page with the not-found stub: the list, both title buttons and the reply
        // bar are hidden.
        mViewGone(listView);
        mViewGone(rightButton);
        mViewGone(shareButton);
        setReplyVisible(false);
        toggleNoExistView(true);
        setLoadingVisible(false);
    }

    @Override
    public void showPostDelete() {
        // Same as showPostNoExit, but with the deleted-post stub.
        mViewGone(listView);
        mViewGone(rightButton);
        mViewGone(shareButton);
        setReplyVisible(false);
        toggleDeletedView(true);
        setLoadingVisible(false);
    }

    @Override
    public void setLoadingVisible(boolean visible) {
        // LoadingUtil starts or stops the loading image.
        LoadingUtil.setLoading(loadingImage, visible);
    }

    @Override
    public void showTtitleBar(TopicDetailBean bean) {
        // A post with plateType 5, or missing data, removes the author title bar; any other post
        // fills it with author, medal and plate data.
        if (bean != null && bean.post != null && bean.post.plateType != 5) {
            contentTitleBar.setData(new TopicContentTitleBar.Bean(bean.post.nick,
                    bean.post.photo, bean.post.mtype, bean.post.plate_id,
                    bean.post.memberid, bean.post.medalName, bean.post.medalColor,
                    bean.post.plate_name, bean.post.plate_url));
        } else {
            hideTitleBar();
        }
    }

    @Override
    public void showAd(TopicDetailAd ad) {
        // An ad needs data and at least one cover; anything else is only logged.
        if (ad != null && ad.data != null && !ListUtil.isEmpty(ad.data.covers)) {
            addBigAd(ad);
        } else {
            LogUtil.error("Topic detail ad error!");
        }
    }

    private void addBigAd(@NonNull final TopicDetailAd topicAd) {
        View layout = getLayoutInflater().inflate(R.layout.item_discovery_home_section_ad_big_img, null);
        RoundedCornerImageView ivCover = (RoundedCornerImageView) layout.findViewById(R.id.iv_cover);
        // Only the first cover is loaded, center-cropped with a colour placeholder, through the
        // application context.
        Glide.with(getApplicationContext()).load(topicAd.data.covers.get(0))
                .apply(RequestOptions.placeholderOf(R.color.bigimage_savebtn_on).centerCrop()).into(ivCover);
        // Without a link the banner has no click; with one, the click fills adParams with the
        // tracking fields before opening the link, and onResume later passes them to the
        // presenter.
        if (!TextUtils.isEmpty(topicAd.data.link)) {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adParams.put("start_time", String.valueOf(TimeTracker.currentTime()));
                    // 点击
                    adParams.put("ad_action", String.valueOf(1));
                    adParams.put("ad_id", String.valueOf(topicAd.data.id));
                    adParams.put("ad_size", "375*150");
                    adParams.put("ad_position", "3");
                    adParams.put("ad_source", "0");
                    adParams.put("ad_type", "3");
                    adParams.put("ad_url", topicAd.data.link);
                    adParams.put("ad_sort", "0");
                    UrlRouter.open(TopicDetailActivity.this, topicAd.data.link);
                }
            });
        }
        adContainer.addView(layout);
        // An exposure is posted each time an ad is added.
        if (topicAd.data != null) {
            AdAnalysisManager.postExposureTopicDetailAd(this, topicAd.data);
        }
    }

    private void setupComposeAd(String[] composeCovers) {
        // Needs exactly three covers; anything else returns without adding a layout.
        if (composeCovers == null || composeCovers.length != 3) {
            return;
        }
        View layout = getLayoutInflater().inflate(R.layout.item_discovery_home_section_ad_compose, null);
        addComposeCovers(layout.findViewById(R.id.ly_cover));
        adContainer.addView(layout);
    }

    private void addComposeCovers(View view) {
        LinearLayout lyCovers = (LinearLayout) view.findViewById(R.id.ly_cover);
        int screenWidth = DensityUtil.getScreenWidth(view.getContext());
        int px10 = DensityUtil.dip2px(view.getContext(), 15);
        int px2 = DensityUtil.dip2px(view.getContext(), 3);
        // Three equal covers across the screen width minus two 15dp side gaps and two 3dp gaps, at
        // 4:3. On a 1080px screen at density 3: (1080 - 90 - 18) / 3 = 324px wide and 243px high;
        // the last cover gets no right margin.
        int width = (screenWidth - (px10 << 1) - (px2 << 1)) / 3;
        int height = width * 3 / 4;
        Context context = view.getContext();
        ImageView cover1 = createCoverImage(context, width, height, px2);
        ImageView cover2 = createCoverImage(context, width, height, px2);
        ImageView cover3 = createCoverImage(context, width, height, 0);
        lyCovers.addView(cover1);
        lyCovers.addView(cover2);
        lyCovers.addView(cover3);
    }

    private ImageView createCoverImage(Context context, int width, int height, int margin) {
        ImageView cover = new ImageView(context);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,
                height);
        // A margin of 0 leaves the params without margins; any other value becomes the right
        // margin only.
        if (margin != 0) {
            params.setMargins(0, 0, margin, 0);
        }
        cover.setLayoutParams(params);
        return cover;
    }

    @Override
    public void showFailView(BaseAdapter adapter, boolean hasData, final LoadingUtil.LoadingCallback callback) {
        // Stops the list loading and the spinner first. With an adapter that already holds data,
        // the failure goes through LoadingUtil.showLoadFail with the caller's callback; otherwise
        // the full fail view is shown.
        stopListLoading();
        setLoadingVisible(false);
        if (adapter != null && hasData) {
            LoadingUtil.showLoadFail(adapter, loadFailView, callback);
        } else {
            LoadingUtil.showFail(loadFailView, new LoadingUtil.LoadingCallback() {
                @Override
                public void onRetry() {
                    // The full fail view retries only when the network is available, hiding itself
                    // before calling back; otherwise it shows a toast and stays.
                    if (NetworkUtil.isNetworkAvailable(TopicDetailActivity.this)) {
                        loadFailView.setVisibility(View.GONE);
                        if (callback != null) {
                            callback.onRetry();
                        }
                    } else {
                        ToastUtil.show(TopicDetailActivity.this, getString(R.string.network_unavailable));
                    }
                }
            });
        }
    }
}
