/*
 * Builds the discovery home screen: a pull-to-refresh list whose header holds a rotating banner, a
 * headline marquee, a horizontal row of special topics, four entrance tiles and two image columns,
 * and whose rows are hot topics. DiscoveryPresenter delivers four feeds through onBannerLoaded,
 * onHeadLinesLoaded, onDiscoveryItemsLoaded and onSpecialTopicsLoaded. Each callback ends any
 * refresh spinner, fills its part of the screen and sets its flag in LoadStatus; the list is
 * revealed only once all four flags are set, and any failed feed switches to a retry view that
 * reloads everything. Banner and headline clicks and onAdEvent fill the shared mTrackParams map,
 * which is posted to the presenter on each resume. Banner auto-scroll and marquee flipping stop on
 * onStop or when hidden, and restart on resume only after a stop while shown.
 */
package com.ralvodor.module.discovery.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.ad.AdAnalysisManager;
import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.AdParseBean;
import com.ralvodor.bean.DiscoveryBaikeAndExpertBean;
import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryBannerBean.AdBarsEntity;
import com.ralvodor.bean.DiscoveryBannerBean.AdBarsEntity.AdEntity;
import com.ralvodor.bean.DiscoverySpecialTopicsBean;
import com.ralvodor.bean.HeadLineListBean;
import com.ralvodor.bean.itembean.DiscoveryItemBean;
import com.ralvodor.event.RefreshEvent2;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.module.creditmall.CreditMallActivity;
import com.ralvodor.module.discovery.adapter.HotTopicAdapter;
import com.ralvodor.module.discovery.adapter.SpecialTopicAdapter;
import com.ralvodor.module.discovery.presenter.DiscoveryPresenter;
import com.ralvodor.module.discovery.inter.DiscoveryCallback;
import com.ralvodor.module.habit.activity.HabitBabySelectActivity;
import com.ralvodor.module.habit.activity.MyLessonActivity;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.util.ImageUrlUtil;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.AdPixelTracker;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.view.BannerView;
import com.ralvodor.view.BannerView.BannerAdapter;
import com.ralvodor.view.BannerView.BannerItemCreator;
import com.ralvodor.view.MarqueeView;
import com.ralvodor.view.TextFont;
import com.imageloader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import base.app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 发现页
 */
public class DiscoveryHomeFragment extends FrameBaseFragment
                                   implements AdAnalysisManager.AdEventCallback, DiscoveryCallback, BannerView.OnPageSelectListener {

    private final static String TAG = "DiscoveryHomeFragment";
    /**
     * Rows requested per hot-topic page; sent with mPageIndex on every loadData call.
     */
    private static final int PAGE_SIZE = 20;

    private CusRelativeLayout mListContainer; // 下拉刷新与接口失败重试容器
    private Context mContext;

    // Header View
    private View mHeaderView;
    private BannerView mBannerView;
    /**
     * Rebuilt on each setupBannerAdapter call over the current ad list, so a changed banner
     * payload replaces the whole adapter.
     */
    private BannerAdapter mBannerAdapter;
    private MarqueeView mMarqueeView;

    // 专题榜单
    private RecyclerView mTopicsRecycler;
    /**
     * Holds the same list instance as mSpecialTopics, so onSpecialTopicsLoaded refills that list
     * in place and then only asks the adapter to refresh.
     */
    private SpecialTopicAdapter mTopicsAdapter;

    private RelativeLayout mBaikeEntrance;

    private RelativeLayout mExpertEntrance;
    private RoundedCornerImageView mRoundImageFirst;
    private RoundedCornerImageView mRoundImageSecond;
    private RoundedCornerImageView mRoundImageThird;
    private TextFont mFontTextA;
    private TextFont mFontTextB;
    private TextFont mFontTextC;

    private LinearLayout mLeftBannerContainer;
    private ImageView mWeikeImage;
    private String mWeikeLink;
    private RelativeLayout mCommunityEntrance;
    private RelativeLayout mVisitRuyuanEntrance;

    private LinearLayout mRightBannerContainer;
    private ImageView mTryCenterImage;
    private String mTryCenterLink;
    /**
     * Its picture comes from the third headline module, but its click goes through onClick, which
     * opens the credit mall URL that ConfigUtil.getMetaData returns for
     * CREDIT_MALL_ENTRANCE_LOGIN.
     */
    private ImageView mPointMallImage;

    private LinearLayout mHotTopicsBar;
    private TextView mHotTopicsTitle;
    private LinearLayout mSpecialTopicsBar;

    /**
     * No-more-content footer. It is shown when a hot-topic page comes back empty or with errcode
     * 10001, and hidden while more pages may follow. onDestroy sets it to null.
     */
    private View mFooterView;
    private TextView mNoContentText;

    private TextView[] mEntranceTitles = new TextView[4];
    private TextView[] mEntranceSubtitles = new TextView[4];
    private View[] mEntranceDividers = new View[4];
    private RoundedCornerImageView[] mEntranceIcons = new RoundedCornerImageView[4];

    /**
     * One-based page of hot topics. refreshData resets it to 1 and onLoadMore increments it.
     * appendHotTopics treats page 1 as a replacement of the rows and any later page as an append.
     */
    private int mPageIndex = 1;
    /**
     * Copied from the payload on each showBanner call with a non-null adBars, and read later by
     * the banner click listener and onAdExposure for the ad_size and exposure values.
     */
    private int mAdWidth, mAdHeight; // 广告位宽高
    private View mEmptyView;

    private int mRequestCount = 0;

    /**
     * Bound to mHotTopicItems, which appendHotTopics changes before calling notifyDataSetChanged.
     */
    private HotTopicAdapter mDiscoveryAdapter; // 热门话题

    /**
     * Built once in setupBannerAdapter and shared by every banner page view; each view carries its
     * own AdEntity in a tag, so one listener serves all pages.
     */
    private OnClickListener mBannerClickListener;
    /**
     * Gathers ad tracking fields from banner clicks, headline clicks and onAdEvent. A key written
     * again overwrites the earlier value rather than queueing a second entry, and keys from an
     * earlier click stay until overwritten. onResume hands the map to the presenter.
     */
    private HashMap<String, String> mTrackParams = new HashMap<>();
    private DiscoveryPresenter mPresenter;

    /**
     * Created in initData. The retry view's hasContent check reads its size, so rows from an
     * earlier load count as existing content.
     */
    private List<DiscoveryItemBean.HotTopicItem> mHotTopicItems;
    /**
     * Final list instance shared with the special-topics adapter; it must be refilled in place,
     * never reassigned.
     */
    private List<DiscoverySpecialTopicsBean.BaikeBean> mSpecialTopics = new ArrayList<>();

    /**
     * Last successful banner payload with at least one ad. onAdParsed edits its ad list in place,
     * and the banner click listener searches that list to find the clicked position.
     */
    private DiscoveryBannerBean mBannerData;

    // 百科
    private List<DiscoveryBaikeAndExpertBean.BaikeBean> mBaikeList;

    // 专家
    private List<DiscoveryBaikeAndExpertBean.ExpertBean> mExpertList;

    // 专家直播
    private DiscoveryBaikeAndExpertBean.ExpertOnLiveBean mExpertOnLive;

    /**
     * 数据加载状态（确保所有请求接口成功才显示mListContainer数据内容）
     */
    private LoadStatus mLoadStatus;

    /**
     * Set in onStop and cleared in onResume, so resume restarts the animations only when a stop
     * came before it.
     */
    private boolean mWasStopped = false;
    /**
     * Follows onHiddenChanged. It starts true, so a fragment that was never hidden restarts its
     * animations after a stop.
     */
    private boolean mIsShown = true;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // attachToRoot is false, so the returned view is not yet added to container.
        View contentView = inflater.inflate(R.layout.activity_discovery_home, container, false);
        return contentView;
    }

    @Override
    protected void initView() {
        // The presenter is created before initHeaderView because the special-topics adapter is
        // built with it. mListContainer is found before the header and footer are added to its
        // list.
        mContext = getContext();
        mPresenter =  new DiscoveryPresenter(getContext(), this);
        MobclickAgent.onEvent(mContext, "list_social");
        mListContainer = findView(R.id.rel_parent);
        initHeaderView();
        initFooterView();
        // The list stays hidden until all four feeds report success. Only pull-to-refresh is
        // enabled here; appendHotTopics turns pull-up loading on when a non-empty page arrives.
        mListContainer.refreshListView.setVisibility(View.GONE);
        mListContainer.refreshListView.setPullLoadEnable(false);
        mListContainer.refreshListView.setPullRefreshEnable(true);
        mListContainer.refreshListView.setmEnableAutoLoad(true);
    }

    private void initHeaderView() {
        // Inflated without a parent, because the header is attached to the list through
        // addHeaderView, not to a view group.
        mHeaderView = View.inflate(mContext, R.layout.activity_discovery_home_new_header, null);
        mBannerView = findViewIn(mHeaderView, R.id.bannerView);
        mBannerView.setOnPageSelect(this);
        mMarqueeView = findViewIn(mHeaderView, R.id.marqueeView);

        mTopicsRecycler = findViewIn(mHeaderView, R.id.rv_topics);
        // Horizontal, non-reversed layout, so special topics scroll sideways inside the vertical
        // list header.
        mTopicsRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mTopicsAdapter = new SpecialTopicAdapter(mContext, mSpecialTopics, mPresenter);
        mTopicsRecycler.setAdapter(mTopicsAdapter);
        // Hidden until onSpecialTopicsLoaded receives at least one topic.
        mTopicsRecycler.setVisibility(View.GONE);

        mBaikeEntrance = findViewIn(mHeaderView, R.id.rel_baike_entrance);
        ViewBinder.of(mBaikeEntrance).setImageResource(R.id.img_icon, R.drawable.habit_entrance_icon)
                  .setText(R.id.tv_name, R.string.habit_list_title);

        mExpertEntrance = findViewIn(mHeaderView, R.id.rel_expert_entrance);
        ViewBinder.of(mExpertEntrance).setImageResource(R.id.img_icon, R.drawable.expert_entrance_icon)
                  .setText(R.id.tv_name, R.string.title_expert_entrance);

        mCommunityEntrance = findViewIn(mHeaderView, R.id.rel_community_entrance);
        ViewBinder.of(mCommunityEntrance).setImageResource(R.id.img_icon, R.drawable.community_entrance_icon)
                  .setText(R.id.tv_name, R.string.title_section_community_entrance);

        mVisitRuyuanEntrance = findViewIn(mHeaderView, R.id.rel_visitruyuan_entrance);
        ViewBinder.of(mVisitRuyuanEntrance).setImageResource(R.id.img_icon, R.drawable.icon_visitruyuan)
                .setText(R.id.tv_name, R.string.title_section_visitruyuan_entrance);

        // Each side column takes half of the screen width minus 34dp of margins, and its height
        // keeps a 171:183 width-to-height ratio. For example, a 1080px screen at density 3 gives
        // (1080 - 102) / 2 = 489px wide and 183 * 489 / 171 = 523px high after integer division.
        int parentWidth = (DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 34)) / 2;
        int parentHeight = 183 * parentWidth / 171;

        mLeftBannerContainer = findViewIn(mHeaderView, R.id.lin_left);
        mWeikeImage = findViewIn(mHeaderView, R.id.iv_weike);
        ViewGroup.LayoutParams leftLayoutParams = mLeftBannerContainer.getLayoutParams();
        leftLayoutParams.width = parentWidth;
        leftLayoutParams.height = parentHeight;
        mLeftBannerContainer.setLayoutParams(leftLayoutParams);

        mRightBannerContainer = findViewIn(mHeaderView, R.id.lin_right);
        mTryCenterImage = findViewIn(mHeaderView, R.id.iv_try_center);
        mPointMallImage = findViewIn(mHeaderView, R.id.iv_point_mall);
        ViewGroup.LayoutParams rightLayoutParams = mRightBannerContainer.getLayoutParams();
        rightLayoutParams.width = parentWidth;
        rightLayoutParams.height = parentHeight;
        mRightBannerContainer.setLayoutParams(rightLayoutParams);

        mSpecialTopicsBar = findViewIn(mHeaderView, R.id.lin_special_topics_bar);
        ViewBinder.of(mSpecialTopicsBar)
                  .setText(R.id.tv_section_title, R.string.title_special_topics_bar)
                  .setText(R.id.tv_title_more, R.string.title_special_topics_more)
                  .setOnClickListener(R.id.lin_more, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the more-click event before opening the special topics page.
                            mPresenter.onSpecialTopicsMoreEvent();
                            mPresenter.openSpecialTopics(mContext);
                        }
                  });

        mHotTopicsBar = findViewIn(mHeaderView, R.id.lin_hot_topics_bar);
        // The hot-topics section shows only a title; its more link is hidden.
        ViewBinder.of(mHotTopicsBar)
                  .setText(R.id.tv_section_title, R.string.title_section_hot_topics)
                  .setVisible(R.id.lin_more, false);

        // Added here, before initData assigns the list adapter.
        mListContainer.refreshListView.addHeaderView(mHeaderView);
    }

    private void initFooterView() {
        // Inflated without a parent for the same reason as the header. Its visibility is set later
        // by the hot-topic callbacks.
        mFooterView = View.inflate(mContext, R.layout.text_nocontent, null);
        mNoContentText = findViewIn(mFooterView, R.id.text_nocontent);
        mNoContentText.setText(R.string.discovery_list_nomore);
        mListContainer.refreshListView.addFooterView(mFooterView);
    }

    @Override
    protected void initListener() {
        // The weike and try-center images are not registered here; bindEntranceIcon gives them
        // their own listeners when headline modules arrive.
        mBaikeEntrance.setOnClickListener(this);
        mExpertEntrance.setOnClickListener(this);
        mCommunityEntrance.setOnClickListener(this);
        mVisitRuyuanEntrance.setOnClickListener(this);
        mPointMallImage.setOnClickListener(this);
        mListContainer.refreshListView.setMyListViewListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down refresh reloads all four feeds without cache.
                refreshData(false);
            }

            @Override
            public void onLoadMore() {
                // The page is incremented before the request, so the response is appended by
                // appendHotTopics because mPageIndex is no longer 1. For example, after page 1 the
                // first pull-up asks for page 2.
                mPageIndex++;
                mPresenter.loadData(false, mPageIndex, PAGE_SIZE);
            }
        });
    }

    private void refreshData(boolean loadCache) {
        // Resets paging and all four load flags, so the list is revealed again only after every
        // feed answers. loadCache goes straight to the presenter; callers in this class pass
        // false, and only the first load in initData passes true.
        mPageIndex = 1;
        mLoadStatus.reset();
        mPresenter.loadData(loadCache, mPageIndex, PAGE_SIZE);
    }

    @Override
    protected void initData() {
        // mLoadStatus must exist before any refresh, because refreshData calls reset on it.
        mHotTopicItems = new ArrayList<>();
        mLoadStatus = new LoadStatus();
        mDiscoveryAdapter = new HotTopicAdapter(mContext, mHotTopicItems);
        // The adapter gets the presenter and this fragment, which implements
        // AdAnalysisManager.AdEventCallback, so adapter ad events can reach onAdEvent and
        // onAdExposure.
        mDiscoveryAdapter.setup(mPresenter, this);
        mListContainer.refreshListView.setAdapter(mDiscoveryAdapter);
        // Loading state stays until every feed succeeds or one fails.
        mListContainer.showLoading();
        // The first load uses page 1 and passes true for loadCache.
        mPresenter.loadData(true, mPageIndex, PAGE_SIZE);
    }

    @Override
    public void onEvent2(Object... args) {

    }

    @Override
    public void onClick(View v) {
        // Handles the entrance tiles and image entries registered with this fragment. Each case
        // records its event before it navigates.
        switch (v.getId()) {
            case R.id.rel_baike_entrance:
                mPresenter.onBaikeEntranceEvent();
                Intent intent = new Intent();
                // The target is chosen by login state at click time: HabitBabySelectActivity when
                // logged in, MyLessonActivity otherwise.
                if (LoginHelper.isLoggedIn()) {
                	intent.setClass(mContext, HabitBabySelectActivity.class);
				}else{
					intent.setClass(mContext, MyLessonActivity.class);
				}
                IntentUtil.startActivity(mContext, intent);
                break;
            case R.id.rel_expert_entrance:
                // In this class, EventTracker2.init is called right before each
                // EventTracker2.trackEvent call.
                EventTracker2.init();
                EventTracker2.trackEvent(mContext, getString(R.string.event_find_questions));
                mPresenter.openExpertEntrance(mContext);
                break;
            case R.id.rel_community_entrance:
            	mPresenter.onCommunityEntranceEvent();
                mPresenter.openCommunity(mContext);
                break;
            case R.id.rel_visitruyuan_entrance:
                mPresenter.onVisitRuyuanEntranceEvent();
                mPresenter.openVisitRuyuan(mContext);
                break;
            case R.id.iv_weike:
                if (!TextUtils.isEmpty(mWeikeLink)) {
                    UrlRouter.open(mContext, mWeikeLink);
                }
                break;
            case R.id.iv_try_center:
                mPresenter.onTryCenterEvent();
                if (!TextUtils.isEmpty(mTryCenterLink)) {
                    UrlRouter.open(mContext, mTryCenterLink);
                }
                break;
            case R.id.iv_point_mall:
                // The mall URL is read on each click. When the value is empty, no page opens, but
                // the event is still tracked.
                String creditMallUrl = ConfigUtil.getMetaData(getContext(), "CREDIT_MALL_ENTRANCE_LOGIN");
                LogUtil.info(creditMallUrl);
                // TextUtils.isEmpty treats null and "" alike, so either one skips the mall launch.
                if (!TextUtils.isEmpty(creditMallUrl)) {
                    CreditMallActivity.startActivity(getContext(), creditMallUrl);
                }
                // Event：进入积分商城入口
                EventTracker2.init();
                EventTracker2.trackEvent(mContext, getString(R.string.event_entrance_find_integral));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBannerLoaded(boolean success, DiscoveryBannerBean bannerBean) {
        // Runs first in every feed callback, so both spinners stop whichever request ends the
        // refresh or load-more.
        finishRefresh();
        if (success) {
            // A success whose errcode is not 0, or whose payload has no ads, still counts as
            // loaded below. The page can then appear without changing the banner.
            if (bannerBean != null && bannerBean.errcode == 0) {
                if (bannerBean.adBars != null && bannerBean.adBars.ads != null && bannerBean.adBars.ads.size() > 0) {
                    mBannerData = bannerBean;
                    showBanner(mBannerData);
                    // onAdParsed only merges into a stored, non-empty mBannerData, so the banner
                    // ad load is started only after such a payload is stored.
                    mPresenter.loadBannerAd(mContext);
                }
            }
            // The banner is marked loaded even when it was skipped above. The list appears only if
            // the other three flags are already set.
            mLoadStatus.markBannerLoaded();
            if (mLoadStatus.isAllLoaded()) {
                mListContainer.showContent();
                mListContainer.refreshListView.setVisibility(View.VISIBLE);
            }
        } else {
            // A single failed feed shows the retry view, even if other feeds have already
            // succeeded.
            showErrorView();
        }
    }

    private void showBanner(final DiscoveryBannerBean bannerBean) {
        // With a null payload or null adBars, nothing changes, including the stored ad size.
        DiscoveryBannerBean.AdBarsEntity adBars = bannerBean != null ? bannerBean.adBars : null;
        if (adBars != null) {
            final int adWidth = adBars.width;
            final int adHeight = adBars.height;
            mAdWidth = adWidth;
            mAdHeight = adHeight;
            int adCount = adBars.ads.size();
            // 可能出现adWidth,adHeight,adCount都为0的情况。此时由于需要占位BannerView显示为黑块，将BannerView设置为GONE。
            if (adWidth > 0 && adHeight > 0 && adCount != 0) {
                setupBannerAdapter(bannerBean, adWidth, adHeight);
            } else {
                mBannerView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onHeadLinesLoaded(boolean success, HeadLineListBean headLines) {
        // On success the missing parts are handled one by one: no modules leaves the images
        // unchanged, and no headlines hides the marquee.
        finishRefresh();
        if (success) {
            if (headLines != null && headLines.data != null && headLines.data.module != null) {
                // Modules are matched by position. Index 0 drives the weike image and its link,
                // index 1 the try-center image, and index 2 only the point-mall picture. Extra
                // modules are ignored, and with fewer modules the remaining images keep their
                // earlier state.
                int moduleCount = headLines.data.module.size();
                for (int i = 0; i < moduleCount; i++) {
                    final HeadLineListBean.DataBean.ModuleBean module = headLines.data.module.get(i);
                    switch (i) {
                        case 0:
                            bindEntranceIcon(mWeikeImage, module, getString(R.string.event_find_yuerweike));
                            break;
                        case 1:
                            bindEntranceIcon(mTryCenterImage, module, getString(R.string.event_entrance_find_try));
                            break;
                        case 2:
                            ImageLoader.displayImage(mContext, module.photo, mPointMallImage);
                            break;
                        default:
                            break;
                    }
                }
            }

            // 走马灯
            mMarqueeView.clear();
            mMarqueeView.setVisibility(View.GONE);
            if (headLines != null && headLines.data != null
                    && headLines.data.headline != null && headLines.data.headline.size() > 0) {
                for(int i =0,len= headLines.data.headline.size() ; i < len; i++){
                    HeadLineListBean.DataBean.HeadlineBean bean =  headLines.data.headline.get(i);
                    // Each headline is reported as shown with its zero-based index before the
                    // marquee receives the list.
                    mPresenter.onHeadlineShown(mContext, 0 +i , bean.id, bean.link);
                }
                mMarqueeView.setHeadlines(headLines.data.headline);
                mMarqueeView.setOnItemClickListener(new MarqueeView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int id, HeadLineListBean.DataBean.HeadlineBean bean) {
                        if (bean != null && !TextUtils.isEmpty(bean.link)) {
                            UrlRouter.open(mContext, bean.link);
                            mPresenter.onHeadlineClickEvent(id);
                            LogUtil.debug("head line click-->positon="+id+",link="+bean.link);

                            // Headline clicks write ad_type 7, source 0, size 0 and the headline
                            // id and link. ad_sort is the callback's first argument plus one, so
                            // the first headline gives "1".
                            mTrackParams.put("start_time", TimeTracker.currentTime() + "");
                            mTrackParams.put("ad_action", "1");
                            mTrackParams.put("ad_id", bean.id + "");
                            mTrackParams.put("ad_size", "0");
                            mTrackParams.put("ad_position", "1");
                            mTrackParams.put("ad_source", "0");
                            mTrackParams.put("ad_type", "7");
                            mTrackParams.put("ad_url", bean.link);
                            // Written into mTrackParams only; the map is sent from onResume, which
                            // runs after the opened page is left.
                            mTrackParams.put("ad_sort", String.valueOf(id + 1));

                        }
                    }
                });
                mMarqueeView.setVisibility(View.VISIBLE);
            }

            mLoadStatus.markHeadLineLoaded();
            if (mLoadStatus.isAllLoaded()) {
                mListContainer.showContent();
                mListContainer.refreshListView.setVisibility(View.VISIBLE);
            }
        } else {
            showErrorView();
        }
    }

    private void showErrorView() {
        // hasContent answers from mHotTopicItems. onRetry shows loading again and restarts all
        // four requests through refreshData; onNetworkError shows a toast.
        mListContainer.showRetry(new CusRelativeLayout.StateCallback() {
            @Override
            public boolean hasContent() {
                // Reports true when rows from an earlier successful load are still in the list.
                return mHotTopicItems != null && mHotTopicItems.size() > 0;
            }

            @Override
            public void onRetry() {
                // Loading is shown before the reload, and refreshData resets the flags, so the
                // list reappears only after all four feeds succeed again.
                mListContainer.showLoading();
                refreshData(false);
            }

            @Override
            public void onNetworkError() {
                ToastUtil.show(mContext, R.string.connect_failuer_toast);
            }
        });
    }

    @Override
    public void onAdParsed(AdParseBean data) {
        // Ignored until a banner payload with at least one ad has been stored by onBannerLoaded.
        if (mBannerData != null && mBannerData.adBars != null && mBannerData.adBars.ads != null && mBannerData.adBars.ads.size() > 0) {
            if (data != null) {
                // remove
                AdBarsEntity.AdEntity adEntity;
                // Any earlier isWlkAd entries are removed before one new entry is added, so
                // repeated parses never stack such ads. For example, ads [A, B, W] become [A, B,
                // W'], with W' appended at the end.
                Iterator<AdBarsEntity.AdEntity> iterator = mBannerData.adBars.ads.iterator();
                while(iterator.hasNext()){
                    adEntity = iterator.next();
                    if (adEntity.isWlkAd) {
                        iterator.remove();
                    }
                }
                // add
                adEntity = new AdBarsEntity.AdEntity();
                // Only the first image of the parsed data is used for the banner picture.
                adEntity.pic = data.img.get(0);
                adEntity.isWlkAd = true;
                adEntity.url = data.lp;
                adEntity.cm = data.cm;
                mBannerData.adBars.ads.add(adEntity);

                // 展现　上报
                if (data.pm != null && data.pm.size() > 0) {
                    for (String url: data.pm) {
                        AdPixelTracker.report(mContext, url);
                        LogUtil.debug("请求万流客广告曝光接口-->pm=" + url);
                    }
                }
                // The banner is rebuilt so the new ad list, including the appended entry, gets
                // fresh page views.
                showBanner(mBannerData);
            }
        }
    }

    @Override
    public void onDiscoveryItemsLoaded(boolean success, DiscoveryItemBean discoveryItems) {
        // Stops the spinners started by either a pull-down refresh or a pull-up load.
        finishRefresh();
        if (success) {
            // Errcode 0 appends the rows. Errcode 10001 is treated as the end of the list: pull-up
            // stops and the footer shows. Any other code changes nothing but still marks the feed
            // loaded.
            if (discoveryItems != null && discoveryItems.errcode == 0) {
                appendHotTopics(discoveryItems.data);
            } else if (discoveryItems != null && discoveryItems.errcode == 10001) {
                // 数据全部加载完停止上拉加载
                mListContainer.refreshListView.setPullLoadEnable(false);
                mFooterView.setVisibility(View.VISIBLE);
            }
            // This is also set for load-more responses. Those arrive with the flags already set,
            // so they can only keep the list visible.
            mLoadStatus.markHotTopicsLoaded();
            if (mLoadStatus.isAllLoaded()) {
                mListContainer.showContent();
                mListContainer.refreshListView.setVisibility(View.VISIBLE);
            }
        } else {
            showErrorView();
        }
    }

    @Override
    public void onSpecialTopicsLoaded(boolean success, DiscoverySpecialTopicsBean specialTopicsBean) {
        // Stops the refresh and load-more indicators before the response is handled, as the other
        // feed callbacks do.
        finishRefresh();
        if (success) {
            if (specialTopicsBean != null && specialTopicsBean.baike != null && specialTopicsBean.baike.size() > 0) {
                // Cleared and refilled in place, so the shared adapter list matches the newest
                // response.
                mSpecialTopics.clear();
                mSpecialTopics.addAll(specialTopicsBean.baike);
                mTopicsAdapter.refresh();
                mTopicsRecycler.setVisibility(View.VISIBLE);
            } else {
                mTopicsRecycler.setVisibility(View.GONE);
            }
            mLoadStatus.markSpecialTopicsLoaded();
            if (mLoadStatus.isAllLoaded()) {
                mListContainer.showContent();
                mListContainer.refreshListView.setVisibility(View.VISIBLE);
            }
        } else {
            showErrorView();
        }
    }

    private void bindEntranceIcon(ImageView imageView, final HeadLineListBean.DataBean.ModuleBean module, final String tracker) {
        // module and tracker are captured at bind time, so a later headline load replaces both the
        // picture and the click listener with the new module's values.
        ImageLoader.displayImage(mContext, module.photo, imageView);
        // An empty tracker skips only the event. The module link is opened on every click.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(tracker)) {
                    EventTracker.trackEvent(getActivity(), tracker);
                }
                UrlRouter.open(mContext, module.link);
            }
        });
    }

    private void appendHotTopics(List<DiscoveryItemBean.HotTopicItem> items) {
        // A null list changes nothing: rows, paging and footer keep their state.
        if (items != null) {
            int size = items.size();
            // On page 1, items of type 1, 2 or 3 that carry an ad post an exposure with that type,
            // and the old rows are cleared afterwards. Later pages post no exposures here.
            if (mPageIndex == 1) {
                for (DiscoveryItemBean.HotTopicItem item: items) {
                    switch (item.type) {
                        case 1:
                            if (item.ad != null) {
                                AdAnalysisManager.postExposureTopicAd(mContext, item.ad, item.ad.position, 1);
                            }
                            break;
                        case 2:
                            if (item.ad != null) {
                                AdAnalysisManager.postExposureTopicAd(mContext, item.ad, item.ad.position, 2);
                            }
                            break;
                        case 3:
                            if (item.ad != null) {
                                AdAnalysisManager.postExposureTopicAd(mContext, item.ad, item.ad.position, 3);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Page 1 replaces the rows; later pages append after the existing ones.
                mHotTopicItems.clear();
            }
            mHotTopicItems.addAll(items);
            mDiscoveryAdapter.notifyDataSetChanged();
            mListContainer.refreshListView.setVisibility(View.VISIBLE);
            // An empty page ends paging. For example, if page 3 returns 0 items, pull-up is
            // disabled and the footer shows, while any non-empty page turns pull-up back on and
            // hides the footer.
            if (size == 0) {
                // 数据全部加载完停止上拉加载
                mListContainer.refreshListView.setPullLoadEnable(false);
                mFooterView.setVisibility(View.VISIBLE);
            } else {
                // 数据未加载完
                mListContainer.refreshListView.setPullLoadEnable(true);
                mFooterView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 显示轮播Banner
     */
    private void setupBannerAdapter(final DiscoveryBannerBean bannerBean, final int adWidth, final int adHeight) {
        if (mContext != null) {
            // The context is cast to Activity, so the screen width comes from the hosting
            // activity.
            int screenWidth = NetworkUtil.getScreenWidth((Activity) mContext);
            // The height keeps the ad's aspect ratio. For example, a 750x300 ad on a 1080px screen
            // gives 1080 * 300 / 750 = 432px. showBanner calls this only with a positive width, so
            // the division is not by zero.
            int pagerHeight = screenWidth * adHeight / adWidth;
            mBannerView.setLayoutParams(new LayoutParams(screenWidth, pagerHeight));

            // The listener is built only once, and later calls reuse it. It therefore reads the
            // current mBannerData, mAdWidth and mAdHeight on each click.
            if (mBannerClickListener == null) {
                // The listener reads mBannerData when clicked, so the position search below uses
                // the current ad list, including any entry appended by onAdParsed.
                mBannerClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mPresenter.onBannerClickEvent();

                        // The tag is set in createView with the page's AdEntity, which lets this
                        // one listener serve every page.
                        AdEntity adEntity = (AdEntity) view.getTag(R.id.img_item);
                        int position = 0;
                        // isWlkAd clicks record source 2 with no ad_id and report every cm URL.
                        // Other ads record source 0 with their id. Both record type 1, position 1
                        // and the current ad size.
                        if (adEntity.isWlkAd) {

                            mTrackParams.put("start_time", TimeTracker.currentTime() + "");
                            mTrackParams.put("ad_action", "1");
                            mTrackParams.put("ad_size", mAdWidth+"*"+mAdHeight);
                            mTrackParams.put("ad_position", "1");
                            mTrackParams.put("ad_source", "2");
                            mTrackParams.put("ad_type", "1");
                            mTrackParams.put("ad_url", adEntity.url);

                            // 位置
                            for (int i = 0, len = mBannerData.adBars.ads.size(); i < len; i++) {
                                if (adEntity.equals(mBannerData.adBars.ads.get(i))) {
                                    position = i;
                                    break;
                                }
                            }
                            // position stays 0 when no equal entry is found. Otherwise the index
                            // is 1-based, so the third ad gives ad_sort "3".
                            mTrackParams.put("ad_sort", String.valueOf(position + 1));

                            if (adEntity.cm != null && adEntity.cm.size() > 0) {
                                for (String url: adEntity.cm) {
                                    AdPixelTracker.report(mContext, url);
                                    LogUtil.debug("点击万流客广告，cm=" + url);
                                }
                            }

                        } else {

                            mTrackParams.put("start_time", TimeTracker.currentTime() + "");
                            mTrackParams.put("ad_action", "1");
                            mTrackParams.put("ad_id", adEntity.id + "");
                            mTrackParams.put("ad_size", mAdWidth+"*"+mAdHeight);
                            mTrackParams.put("ad_position", "1");
                            mTrackParams.put("ad_source", "0");
                            mTrackParams.put("ad_type", "1");
                            mTrackParams.put("ad_url", adEntity.url);

                            // 位置
                            for (int i = 0, len = mBannerData.adBars.ads.size(); i < len; i++) {
                                if (adEntity.equals(mBannerData.adBars.ads.get(i))) {
                                    position = i;
                                    break;
                                }
                            }
                            mTrackParams.put("ad_sort", String.valueOf(position + 1));

                        }
                        // Both kinds of ad open their url with the source tag "post_source_3".
                        UrlRouter.open(mContext, adEntity.url, "post_source_3");
                    }
                };
            }
            // createView is called per ad entry by the banner adapter to build that entry's page.
            mBannerAdapter = new BannerAdapter(mContext, bannerBean.adBars.ads, new BannerItemCreator() {
                @Override
                public View createView(Object data) {
                    // Once the fragment is detached, no page view is built and null is returned.
                    if (isDetached()) {
                        return null;
                    }
                    AdEntity adEntity = (AdEntity) data;
                    View view = LayoutInflater.from(mContext).inflate(R.layout.layout_banner_view, null);
                    final ImageView iv_ads = (ImageView) view.findViewById(R.id.iv_ads);
                    TextView tv_ads = (TextView) view.findViewById(R.id.tv_ads);
                    // 调整位置
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tv_ads.getLayoutParams();
                    // The label is moved 15dp from the right edge of the page.
                    params.rightMargin = DensityUtil.dip2px(mContext, 15);
                    tv_ads.setLayoutParams(params);
                    iv_ads.setScaleType(ScaleType.CENTER_CROP);
                    view.setOnClickListener(mBannerClickListener);
                    // The tag key matches the one the shared click listener reads.
                    view.setTag(R.id.img_item, data);
                    if (adEntity != null && getContext() != null) {
                        ImageLoader.displayImage(getContext(), (Object) ImageUrlUtil.formatUrl(adEntity.pic), iv_ads);
                    }
                    // The ad label is visible only on entries flagged isWlkAd.
                    if (adEntity != null && adEntity.isWlkAd) {  // 针对万流客广告特殊处理
                        tv_ads.setVisibility(View.VISIBLE);
                    } else {
                        tv_ads.setVisibility(View.GONE);
                    }
                    return view;
                }
            });
            mBannerView.setAdapter(mBannerAdapter);
            mBannerView.setVisibility(View.VISIBLE);
        }
    }

    private void setBannerStatus(boolean isOpen) {
        // Both starting and stopping happen only when the banner reports that it can auto-scroll.
        LogUtil.debug(TAG, "setBannerStatus->isOpen=" + isOpen);
        if (isOpen) {
            if (mBannerView.canAutoScroll()) {
                mBannerView.startAutoScroll();
            }
        } else {
            if (mBannerView.canAutoScroll()) {
                mBannerView.stopAutoScroll();
            }
        }
    }

    private void setMarqueeViewStatus(boolean isStart) {
        LogUtil.debug(TAG, "setMarqueeViewStatus->isStart=" + isStart);
        // The null check covers calls made before the header is inflated.
        if (mMarqueeView != null) {
            if (isStart) {
                mMarqueeView.startFlipping();
            } else {
                mMarqueeView.stopFlipping();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.debug(TAG, "onHiddenChanged->hidden=" + hidden);
        // Stored so that onResume after a stop restarts the animations only while the fragment is
        // shown.
        mIsShown = !hidden;
        setBannerStatus(!hidden);
        setMarqueeViewStatus(!hidden);
    }

    @Override
    public void onDestroy() {
        // The banner is released first, then the header and footer are detached from the list and
        // their fields are set to null, before the base class is destroyed.
        if (mBannerView != null) {
            mBannerView.release();
        }
        if (mHeaderView != null) {
            mListContainer.refreshListView.removeHeaderView(mHeaderView);
            mHeaderView = null;
        }
        if (mFooterView != null) {
            mListContainer.refreshListView.removeFooterView(mFooterView);
            mFooterView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The animations restart only when a stop came first and the fragment is not hidden. A
        // first resume relies on the banner and marquee setup instead.
        if (mWasStopped && mIsShown) {
            setBannerStatus(true);
            setMarqueeViewStatus(true);
        }
        mWasStopped = false;
        // Posts mTrackParams on every resume, including the first, so click data collected before
        // leaving for an ad page is reported on return.
        mPresenter.postAdParams(mContext, mTrackParams);
        super.onResume();
    }

    @Override
    public void onStop() {
        // Set before the animations stop, so the next onResume knows it follows a stop.
        mWasStopped = true;
        setBannerStatus(false);
        setMarqueeViewStatus(false);
        super.onStop();
    }

    @SuppressWarnings("unused")
    public void onEvent(RefreshEvent2 event) {
        // Any non-null event triggers a full reload of all four feeds without cache.
        if (event != null) {
            refreshData(false);
        }
    }

    private void finishRefresh() {
        // Stops both indicators together, because any feed callback may end either a pull-down
        // refresh or a pull-up load.
        if (mListContainer.refreshListView != null) {
            mListContainer.refreshListView.stopRefresh();
            mListContainer.refreshListView.stopLoadMore();
        }
    }

    @Override
    public void onAdEvent(HashMap params) {
        // Merges the raw map into mTrackParams, so its keys overwrite matching click fields.
        if (params != null) {
            mTrackParams.putAll(params);
        }
    }

    @Override
    public void onAdExposure(int position, Object entity) {
        // Entities that are not AdEntity, including null, are ignored.
        if (entity != null && entity instanceof AdEntity) {
            AdEntity adEntity = (AdEntity) entity;
            // The ad size sent is the one from the last showBanner call.
            AdAnalysisManager.postDiscoveryBannerExposure(mContext, mAdWidth, mAdHeight, adEntity);
        }
    }

    /**
     * 记录发现页数据请求个数，以判断所有请求是否成功
     */
    private class LoadStatus {
        /**
         * One flag per feed. The callbacks set them on success, and refreshData clears all four
         * before a reload.
         */
        private boolean bannerLoaded = false;
        private boolean headLineLoaded = false;
        private boolean hotTopicsLoaded = false;
        private boolean specialTopicsLoaded = false;

        /**
         * Clearing every flag hides nothing by itself. It only delays the next showContent until
         * all four feeds succeed again.
         */
        void reset() {
            bannerLoaded = false;
            headLineLoaded = false;
            hotTopicsLoaded = false;
            specialTopicsLoaded = false;
        }

        boolean isAllLoaded() {
            // True only when every flag is set. For example, with the banner, headlines and hot
            // topics done but special topics pending, it returns false and the list stays hidden.
            return bannerLoaded && headLineLoaded && hotTopicsLoaded && specialTopicsLoaded;
        }

        void markBannerLoaded() {
            bannerLoaded = true;
        }

        void markHeadLineLoaded() {
            headLineLoaded = true;
        }

        void markHotTopicsLoaded() {
            hotTopicsLoaded = true;
        }

        void markSpecialTopicsLoaded() {
            specialTopicsLoaded = true;
        }
    }
}
