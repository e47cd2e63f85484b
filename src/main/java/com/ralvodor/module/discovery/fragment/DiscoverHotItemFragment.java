/*
 * Shows a discovery home list made of a header (banner carousel plus a row of entrance buttons), a
 * paged list of hot topics, and a "no more" footer. A page request goes from loadData or
 * onLoadMore through dataModel.loadHotTopics into the shared requestCallback. That callback hands
 * the parsed response to showHomeData, which splits it into a banner bean and a topic bean for the
 * presenter; the presenter was built with this fragment as its DiscoveryCallback. The pageIndex,
 * the LoadStateTracker flags, the page-1 cachedBean and the click statistics in statParams are
 * shared across these calls, and the list is shown only after both the banner and the hot topics
 * report loaded.
 */
package com.ralvodor.module.discovery.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.ad.AdAnalysisManager;
import com.ralvodor.base.BaseListFragment;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.AdParseBean;
import com.ralvodor.bean.DiscoverV4Bean;
import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoverySpecialTopicsBean;
import com.ralvodor.bean.HeadLineListBean;
import com.ralvodor.bean.itembean.DiscoveryItemBean;
import com.ralvodor.event.RefreshEvent2;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.discovery.adapter.HotTopicAdapter;
import com.ralvodor.module.discovery.data.DiscoveryModuleLoader;
import com.ralvodor.module.discovery.inter.DiscoveryCallback;
import com.ralvodor.module.discovery.presenter.DiscoveryPresenter;
import com.ralvodor.module.habit.activity.HabitBabySelectActivity;
import com.ralvodor.module.habit.activity.MyLessonActivity;
import com.ralvodor.sharelibrary.util.ImageUrlUtil;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.AdPixelTracker;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.view.BannerView;
import com.imageloader.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import base.app.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as the presenter's DiscoveryCallback, as the ad event receiver for the topic adapter and as
 * the banner's page-select listener, so results and ad events all come back through the methods
 * below.
 */
public class DiscoverHotItemFragment extends BaseListFragment<RefreshListView> implements AdAnalysisManager.AdEventCallback, DiscoveryCallback, BannerView.OnPageSelectListener {

    //MVP风格,控制处理发现页数据加载、解析和处理
    private DiscoveryPresenter presenter;
    private static final String TAG = "DiscoveryHomeFragment";
    private View headerView;
    private View footerView;
    private TextView noContentText;
    private CusRelativeLayout contentView;
    /**
     * Taken from getContext() in initView and later cast to Activity in setupBanner, so it is
     * expected to be the hosting Activity.
     */
    private Context context3;
    private HotTopicAdapter adapter;

    /**
     * The same list instance is handed to the adapter in initData, so it must be mutated in place
     * (cleared and appended), never reassigned.
     */
    private List<DiscoveryItemBean.HotTopicItem> hotTopics;
    /**
     * Page number, starting at 1; incremented before a load-more request and decremented again if
     * that request fails.
     */
    private int pageIndex = 1;
    private static final int PAGE_SIZE = 20;

    /**
     * Click statistics that accumulate across banner clicks and onAdEvent merges; keys are
     * overwritten, not appended, and the whole map is posted on every onResume.
     */
    private HashMap<String, String> statParams = new HashMap<>();

    /**
     * Set by onStop and cleared by onResume, so the banner restarts only when coming back from a
     * stop, not on the first resume.
     */
    private boolean wasStopped = false;
    /**
     * Mirrors onHiddenChanged so onResume does not restart the banner while the fragment is
     * hidden.
     */
    private boolean visible = true;

    private DiscoveryBannerBean bannerData;
    private BannerView bannerView;
    private BannerView.BannerAdapter bannerAdapter;
    // 入口容器
    private LinearLayout entranceContainer;
    private View.OnClickListener bannerClickListener;
    /**
     * Server-supplied banner size, kept for the "width*height" ad_size statistic and for exposure
     * reports.
     */
    private int bannerWidth;
    private int bannerHeight;

    /**
     * Created in initData, so loadData must not run before initData.
     */
    private LoadStateTracker loadState;

    private DiscoveryModuleLoader dataModel = new DiscoveryModuleLoader();
    //缓存一份数据在内存中
    private DiscoverV4Bean cachedBean;
    private HttpCallback requestCallback;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // Passing false leaves attaching the view to the base fragment.
        return inflater.inflate(R.layout.activity_discovery_home, container, false);
    }

    /**
     * Order matters: context3 and the presenter must exist and contentView must be found before
     * initHeader and initFooter, because both add views to contentView.listView.
     */
    @Override
    protected void initView() {
        context3 = getContext();
        presenter = new DiscoveryPresenter(getContext(), this);
        MobclickAgent.onEvent(context3, "list_social");

        contentView = (CusRelativeLayout) findView(R.id.rel_parent);

        initHeader();
        initFooter();

        // The list stays hidden behind the loading state until the banner and topics are both
        // loaded; load-more stays off until a page with items arrives.
        contentView.listView.setVisibility(View.GONE);
        contentView.listView.setPullLoadEnable(false);
        contentView.listView.setPullRefreshEnable(true);
        contentView.listView.setmEnableAutoLoad(true);
    }

    /**
     * The header holds the banner and the entrance container that showHomeData fills.
     */
    private void initHeader() {
        headerView = View.inflate(context3, R.layout.activity_discovery_home_header_v4, null);
        bannerView = (BannerView) findViewIn(headerView, R.id.bannerView);
        bannerView.setOnPageSelect(this);
        entranceContainer = headerView.findViewById(R.id.lin_container);
        contentView.listView.addHeaderView(headerView);
    }

    /**
     * Routes an entrance tap by its id: 1001 opens HabitBabySelectActivity when logged in and
     * MyLessonActivity otherwise, 1002 to 1005 open the entrance URL, and any other id does
     * nothing.
     */
    public class EntranceClickListener implements View.OnClickListener {
        public final DiscoverV4Bean.EntranceBean entrance;

        public EntranceClickListener(DiscoverV4Bean.EntranceBean entrance) {
            this.entrance = entrance;
        }

        @Override
        public void onClick(View v) {
            // Rapid repeat taps are dropped so one tap cannot open the same screen twice.
            if (entrance == null || FastClickUtil.isFastClick()) {
                return;
            }
            Context context = v.getContext();
            switch (entrance.id) {
                case 1001:
                    Intent intent = new Intent();
                    if (LoginHelper.isLoggedIn()) {
                        intent.setClass(context, HabitBabySelectActivity.class);
                    } else {
                        intent.setClass(context, MyLessonActivity.class);
                    }
                    IntentUtil.startActivity(context, intent);
                    break;
                case 1002:
                    UrlRouter.open(context, entrance.url);
                    break;
                case 1003:
                    UrlRouter.open(context, entrance.url);
                    break;
                case 1004:
                    UrlRouter.open(context,entrance.url);
                    break;
                case 1005:
                    UrlRouter.open(context,entrance.url);
                    break;
            }
        }
    }

    /**
     * Each entrance gets zero width and weight 1, so the row is split evenly; with four entrances
     * each takes a quarter of the width.
     */
    private void addEntranceView(LinearLayout parent, DiscoverV4Bean.EntranceBean entrance) {
        View itemview = ViewBinder.of(View.inflate(getContext(), R.layout.activity_discovery_visitruyuan, null))
                .loadImage(R.id.img_icon, entrance.icon)
                .setText(R.id.tv_name, entrance.name)
                .setOnClickListener(R.id.rel_container, new EntranceClickListener(entrance))
                .getRootView();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.weight = 1.0f;
        parent.addView(itemview, params);
    }


    /**
     * The footer text says there is nothing more; showHotTopics shows it when a page comes back
     * empty.
     */
    private void initFooter() {
        footerView = View.inflate(context3, R.layout.text_nocontent, null);
        noContentText = (TextView) findViewIn(footerView, R.id.text_nocontent);
        noContentText.setText(R.string.discovery_list_nomore);
        contentView.listView.addFooterView(footerView);
    }

    @Override
    protected void initListener() {
        // One callback serves both refresh and load-more, so it relies on pageIndex to know which
        // page answered; only page 1 is cached.
        requestCallback = new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String content) {
                DiscoverV4Bean bean = JsonUtil.fromJson(content, DiscoverV4Bean.class);
                if (bean != null && bean.isSuccess()) {
                    if (pageIndex == 1) {
                        cachedBean = bean;
                    }
                    showHomeData(bean);
                } else {
                    presenter.notifyDiscoveryItemsChanged(false, null);
                }
            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                // Rolls the page back so the next load-more asks for the same page again; if page
                // 3 fails, pageIndex returns to 2 and the next attempt requests 3.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                // A failure is reported to the presenter as an unsuccessful item load with no
                // data.
                presenter.notifyDiscoveryItemsChanged(false, null);
            }
        };

        contentView.listView.setMyListViewListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData(false);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request so the callback sees the page it is
                // answering.
                pageIndex++;
                dataModel.loadHotTopics(pageIndex, PAGE_SIZE, requestCallback);
            }
        });
    }

    /**
     * Restarts from page 1 and clears every load flag, so content is shown again only after the
     * banner and topics both report in.
     */
    private void loadData(boolean refresh) {
        pageIndex = 1;
        loadState.reset();
        dataModel.loadHotTopics(pageIndex, PAGE_SIZE, requestCallback);
    }

    @Override
    protected void initData() {
        setTrackerWorker(null);

        // The list and tracker must exist before the adapter is bound and before any load starts.
        hotTopics = new ArrayList<>();
        loadState = new LoadStateTracker();

        adapter = new HotTopicAdapter(context3, hotTopics);
        adapter.setup(presenter, this);
        contentView.listView.setAdapter(adapter);

        contentView.showLoading();

        pageIndex = 1;
        // A cached or preset bean is shown straight away and no request is made; pull-to-refresh
        // fetches fresh data later.
        if (cachedBean != null) {
            showHomeData(cachedBean);
        } else {
            loadData(false);
        }
    }

    /**
     * Splits one response into a banner bean and a topic bean that share its errcode and errmsg,
     * and hands both to the presenter. This runs for load-more pages too, so the banner is passed
     * along again each time. With a null bean both beans are sent with default fields.
     */
    private void showHomeData(DiscoverV4Bean bean) {
        contentView.listView.stopRefresh();
        contentView.listView.stopLoadMore();
        DiscoveryBannerBean bannerBean = new DiscoveryBannerBean();
        if (bean != null) {
            bannerBean.adBars = bean.adbar;
            bannerBean.errcode = bean.errcode;
            bannerBean.errmsg = bean.errmsg;
        }
        presenter.notifyDiscoveryBannerChanged(true, bannerBean);

        DiscoveryItemBean itemBean = new DiscoveryItemBean();
        if (bean != null) {
            itemBean.data = bean.hotTopic;
            itemBean.errcode = bean.errcode;
            itemBean.errmsg = bean.errmsg;
        }
        presenter.notifyDiscoveryItemsChanged(true, itemBean);
        // The entrance row is rebuilt only for a non-empty entrance list; otherwise the entrances
        // already shown stay in place.
        if (bean != null && !FastClickUtil.isEmpty(bean.entrance)) {
            entranceContainer.removeAllViews();
            for (DiscoverV4Bean.EntranceBean entrance : bean.entrance) {
                addEntranceView(entranceContainer, entrance);
            }
        }
    }

    @Override
    public void onEvent2(Object... args) {
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * A banner is built only for errcode 0 with at least one ad. Either way a success marks the
     * banner loaded, so the list can appear without a banner. Any failure shows the retry state.
     */
    @Override
    public void onBannerLoaded(boolean success, DiscoveryBannerBean bean) {
        stopListRefresh();
        if (success) {
            if (bean != null && bean.errcode == 0
                    && bean.adBars != null && bean.adBars.ads != null
                    && bean.adBars.ads.size() > 0) {
                bannerData = bean;
                showBanner(bannerData);
                presenter.loadBannerAd(context3);
            }
            loadState.markBannerLoaded();
            if (loadState.isReady()) {
                contentView.showContent();
                contentView.listView.setVisibility(View.VISIBLE);
            }
        } else {
            showRetry();
        }
    }

    /**
     * Records the server size before checking it. Callers reach here only with a non-null ad list.
     * A zero or negative width or height, or an empty list, hides the banner.
     */
    private void showBanner(DiscoveryBannerBean bannerData) {
        if (bannerData == null || bannerData.adBars == null) return;
        DiscoveryBannerBean.AdBarsEntity barsEntity = bannerData.adBars;
        int width = barsEntity.width;
        int height = barsEntity.height;
        bannerWidth = width;
        bannerHeight = height;
        List<DiscoveryBannerBean.AdBarsEntity.AdEntity> list = barsEntity.ads;
        int adsSize = list.size();
        if (width > 0 && height > 0 && adsSize != 0) {
            setupBanner(bannerData, width, height);
        } else {
            bannerView.setVisibility(View.GONE);
        }
    }

    /**
     * The headline flag does not take part in isReady, so this can reveal the content only if the
     * banner and topics already finished.
     */
    @Override
    public void onHeadLinesLoaded(boolean success, HeadLineListBean bean) {
        stopListRefresh();
        if (success) {
            loadState.markHeadlineLoaded();
            if (loadState.isReady()) {
                contentView.showContent();
                contentView.listView.setVisibility(View.VISIBLE);
            }
        } else {
            showRetry();
        }
    }

    /**
     * hasContent tells the layout whether topics are already on screen, and a retry reloads from
     * page 1 with the loading state shown.
     */
    private void showRetry() {
        contentView.showRetry(new CusRelativeLayout.StateCallback() {
            @Override
            public boolean hasContent() {
                return hotTopics != null && hotTopics.size() > 0;
            }

            @Override
            public void onRetry() {
                contentView.showLoading();
                loadData(false);
            }

            @Override
            public void onNetworkError() {
                ToastUtil.show(context3, R.string.connect_failuer_toast);
            }
        });
    }

    /**
     * The do/while(false) works as a block that break can leave early when there is no banner list
     * or no result.
     */
    @Override
    public void onAdParsed(AdParseBean result) {
        do {
            if (bannerData == null || bannerData.adBars == null
                    || bannerData.adBars.ads == null || bannerData.adBars.ads.size() <= 0
                    || result == null) {
                break;
            }
            List<DiscoveryBannerBean.AdBarsEntity.AdEntity> ads = bannerData.adBars.ads;
            // Earlier entries flagged isWlkAd are removed first, so after each parse the list
            // holds exactly one such entry, at the end.
            Iterator<DiscoveryBannerBean.AdBarsEntity.AdEntity> iter = ads.iterator();
            while (iter.hasNext()) {
                DiscoveryBannerBean.AdBarsEntity.AdEntity ad = iter.next();
                if (ad.isWlkAd) {
                    iter.remove();
                }
            }

            DiscoveryBannerBean.AdBarsEntity.AdEntity adItem = new DiscoveryBannerBean.AdBarsEntity.AdEntity();
            // Only the first image of the result is used, so result.img must hold at least one
            // entry.
            adItem.pic = result.img.get(0);
            adItem.isWlkAd = true;
            adItem.url = result.lp;
            adItem.cm = result.cm;

            bannerData.adBars.ads.add(adItem);

            // Every pm URL is reported as an exposure as soon as the ad is inserted, before the
            // banner is rebuilt.
            if (result.pm != null && result.pm.size() > 0) {
                for (String pm : result.pm) {
                    AdPixelTracker.report(context3, pm);
                    LogUtil.debug("请求万流客广告曝光接口-->pm=" + pm);
                }
            }
            showBanner(bannerData);
        } while (false);
    }

    /**
     * errcode 0 appends the page; errcode 10001 marks the last page, turning off load-more and
     * showing the footer. In both cases the topic flag is set.
     */
    @Override
    public void onDiscoveryItemsLoaded(boolean success, DiscoveryItemBean bean) {
        stopListRefresh();
        if (success) {
            if (bean != null && bean.errcode == 0) {
                showHotTopics(bean.data);
            } else if (bean != null && bean.errcode == 10001) {//最后一页
                contentView.listView.setPullLoadEnable(false);
                footerView.setVisibility(View.VISIBLE);
            }
            loadState.markHotTopicLoaded();
            if (loadState.isReady()) {
                contentView.showContent();
                contentView.listView.setVisibility(View.VISIBLE);
            }
        } else {
            showRetry();
        }
    }

    /**
     * Only records the flag; isReady does not depend on special topics.
     */
    @Override
    public void onSpecialTopicsLoaded(boolean success, DiscoverySpecialTopicsBean bean) {
        stopListRefresh();
        if (success) {
            loadState.markSpecialTopicLoaded();
            if (loadState.isReady()) {
                contentView.showContent();
                contentView.listView.setVisibility(View.VISIBLE);
            }
        } else {
            showRetry();
        }
    }

    /**
     * Page 1 posts exposures for topics of type 1, 2 or 3 that carry an ad, then replaces the
     * list; later pages are appended without exposures. A null list leaves the data alone and
     * counts as empty.
     */
    private void showHotTopics(List<DiscoveryItemBean.HotTopicItem> topics) {
        int count = 0;
        if (topics != null) {
            count = topics.size();
            if (pageIndex == 1) {
                for (DiscoveryItemBean.HotTopicItem topicItem : topics) {
                    final int adType = topicItem.type;
                    switch (adType) {
                        case 1:
                            if (topicItem.ad != null) {
                                AdAnalysisManager.postExposureTopicAd(context3, topicItem.ad, topicItem.ad.position, adType);
                            }
                            break;
                        case 2:
                            if (topicItem.ad != null) {
                                AdAnalysisManager.postExposureTopicAd(context3, topicItem.ad, topicItem.ad.position, adType);
                            }
                            break;
                        case 3:
                            if (topicItem.ad != null) {
                                AdAnalysisManager.postExposureTopicAd(context3, topicItem.ad, topicItem.ad.position, adType);
                            }
                            break;
                    }
                }
                hotTopics.clear();
            }
            hotTopics.addAll(topics);
            adapter.notifyDataSetChanged();
        }
        contentView.listView.setVisibility(View.VISIBLE);
        // No-more is flagged only past page 1: an empty page 2 gives true, an empty page 1 gives
        // false. Load-more stays on only while pages return items, so 20 items on page 1 hides the
        // footer and allows page 2.
        contentView.listView.setNoMoreData(pageIndex > 1 && count == 0);
        contentView.listView.setPullLoadEnable(count > 0);
        if (count == 0) {
            footerView.setVisibility(View.VISIBLE);
        } else {
            footerView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds each banner page from an AdEntity. The entity is stored as the view tag under
     * R.id.img_item for the shared click listener, and the ad label is shown only for isWlkAd
     * entries. Nothing is built once the fragment is detached.
     */
    private BannerView.BannerAdapter bannerAdapter(final DiscoveryBannerBean bannerData, final int width, final int height) {
        return new BannerView.BannerAdapter<>(context3, bannerData.adBars.ads,
                new BannerView.BannerItemCreator() {
                    @Override
                    public View createView(Object object) {
                        if (isDetached()) return null;
                        DiscoveryBannerBean.AdBarsEntity.AdEntity entity = (DiscoveryBannerBean.AdBarsEntity.AdEntity) object;
                        View itemView = LayoutInflater.from(context3).inflate(R.layout.layout_banner_view, null);
                        final ImageView imageView = itemView.findViewById(R.id.iv_ads);
                        TextView tvAds = itemView.findViewById(R.id.tv_ads);
                        RelativeLayout.LayoutParams tvAdsLp = (RelativeLayout.LayoutParams) tvAds.getLayoutParams();
                        // Places the ad label 15dp from the right edge, converted to pixels for
                        // this screen's density.
                        tvAdsLp.rightMargin = DensityUtil.dip2px(context3, 15.0F);
                        tvAds.setLayoutParams(tvAdsLp);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        itemView.setOnClickListener(bannerClickListener);
                        itemView.setTag(R.id.img_item, object);
                        if (entity != null) {
                            if (getContext() != null) {
                                ImageLoader.displayImage(getContext(), (Object) ImageUrlUtil.formatUrl(entity.pic), imageView);
                            }
                        }
                        if (entity != null && entity.isWlkAd) {
                            tvAds.setVisibility(View.VISIBLE);
                        } else {
                            tvAds.setVisibility(View.GONE);
                        }
                        return itemView;
                    }
                });
    }

    /**
     * Scales the banner to the full screen width and keeps the server's aspect ratio. With 750x300
     * on a 1080 px screen the height is 1080*300/750 = 432. Multiplying before dividing limits
     * integer truncation to the final step.
     */
    private void setupBanner(final DiscoveryBannerBean bannerData, final int width, final int height) {
        if (context3 == null) return;
        int screenWidth = NetworkUtil.getScreenWidth((Activity) context3);
        int screenHeight = screenWidth * height / width;
        LinearLayout.LayoutParams bannerLp = new LinearLayout.LayoutParams(screenWidth, screenHeight);
        bannerView.setLayoutParams(bannerLp);
        // 广告点击事件监听器
        if (bannerClickListener == null) {
            bannerClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //统计
                    presenter.onBannerClickEvent();

                    // The entity comes from the tag set in createView.
                    DiscoveryBannerBean.AdBarsEntity.AdEntity entity = (DiscoveryBannerBean.AdBarsEntity.AdEntity) v.getTag(R.id.img_item);
                    int index;
                    // The two branches differ only in ad_source, 2 for isWlkAd entries and 0
                    // otherwise, and in ad_id, which is written only for the second kind.
                    if (entity.isWlkAd) {
                        statParams.put("start_time", "" + TimeTracker.currentTime());
                        statParams.put("ad_action", "1");
                        statParams.put("ad_size", bannerWidth + "*" + bannerHeight);
                        statParams.put("ad_position", "1");
                        statParams.put("ad_source", "2");
                        statParams.put("ad_type", "1");
                        statParams.put("ad_url", entity.url);
                        index = 0;
                        // ad_sort is the 1-based position found by equals; the third ad gives
                        // index 2 and sort "3", and an entry not found falls back to "1".
                        for (int i = 0; i < DiscoverHotItemFragment.this.bannerData.adBars.ads.size(); i++) {
                            if (entity.equals(DiscoverHotItemFragment.this.bannerData.adBars.ads.get(i))) {
                                index = i;
                                break;
                            }
                        }
                        statParams.put("ad_sort", String.valueOf(index + 1));

                        // Click-tracking URLs in cm are reported one by one, only for isWlkAd
                        // entries.
                        if (entity.cm != null && entity.cm.size() > 0) {
                            for (String cm : entity.cm) {
                                AdPixelTracker.report(context3, cm);
                                LogUtil.debug("点击万流客广告，cm=" + cm);
                            }
                        }
                    } else {
                        statParams.put("start_time", "" + TimeTracker.currentTime());
                        statParams.put("ad_action", "1");
                        statParams.put("ad_id", "" + entity.id);
                        statParams.put("ad_size", bannerWidth + "*" + bannerHeight);
                        statParams.put("ad_position", "1");
                        statParams.put("ad_source", "0");
                        statParams.put("ad_type", "1");
                        statParams.put("ad_url", entity.url);
                        index = 0;
                        for (int i = 0; i < DiscoverHotItemFragment.this.bannerData.adBars.ads.size(); i++) {
                            if (entity.equals(DiscoverHotItemFragment.this.bannerData.adBars.ads.get(i))) {
                                index = i;
                                break;
                            }
                        }
                        statParams.put("ad_sort", String.valueOf(index + 1));
                    }

                    // Every click opens the entity URL with the "post_source_3" source tag after
                    // the statistics are recorded.
                    UrlRouter.open(context3, entity.url, "post_source_3");
                }
            };
        }
        bannerAdapter = bannerAdapter(bannerData, width, height);
        bannerView.setAdapter(bannerAdapter);
        bannerView.setVisibility(View.VISIBLE);
    }

    /**
     * Starts or stops auto-scroll only when the banner says it can auto-scroll.
     */
    private void setBannerPlaying(boolean isOpen) {
        LogUtil.debug(TAG, "setBannerStatus->isOpen=" + isOpen);
        if (isOpen) {
            if (bannerView.canAutoScroll()) {
                bannerView.startAutoScroll();
            }
        } else {
            if (bannerView.canAutoScroll()) {
                bannerView.stopAutoScroll();
            }
        }
    }

    /**
     * Only logs the requested state.
     */
    private void setMarqueePlaying(boolean isStart) {
        LogUtil.debug(TAG, "setMarqueeViewStatus->isStart=" + isStart);
    }

    /**
     * Pauses the banner while hidden and records visibility for the check in onResume.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        LogUtil.debug(TAG, "onHiddenChanged->hidden=" + hidden);
        visible = !hidden;
        setBannerPlaying(!hidden);
        setMarqueePlaying(!hidden);

    }

    /**
     * The banner is released and the header and footer detached before the base class tears down.
     */
    @Override
    public void onDestroy() {
        if (bannerView != null) {
            bannerView.release();
        }
        if (headerView != null) {
            contentView.listView.removeHeaderView(headerView);
            headerView = null;
        }
        if (footerView != null) {
            contentView.listView.removeFooterView(footerView);
            footerView = null;
        }

        super.onDestroy();
    }

    /**
     * Restarts the banner only after a stop and only while visible. The click statistics gathered
     * so far are posted on every resume.
     */
    @Override
    public void onResume() {
        if (wasStopped && visible) {
            setBannerPlaying(true);
            setMarqueePlaying(true);
        }
        wasStopped = false;
        //统计
        presenter.postAdParams(context3, statParams);

        super.onResume();
    }

    @Override
    public void onStop() {
        // Flags the stop so onResume knows a restart is needed.
        wasStopped = true;
        setBannerPlaying(false);
        setMarqueePlaying(false);
        super.onStop();
    }

    /**
     * Any non-null RefreshEvent2 reloads from page 1.
     */
    public void onEvent(RefreshEvent2 refreshEvent) {
        if (refreshEvent != null) {
            loadData(false);
        }
    }

    /**
     * Ends both the pull-refresh and load-more indicators whenever any section reports back.
     */
    private void stopListRefresh() {
        if (contentView.listView != null) {
            contentView.listView.stopRefresh();
            contentView.listView.stopLoadMore();
        }
    }

    // 合并外部传入的统计参数
    @Override
    public void onAdEvent(HashMap m) {
        if (m != null) {
            statParams.putAll(m);
        }
    }

    // 上报轮播广告曝光
    @Override
    public void onAdExposure(int position, Object entity) {
        if (entity == null) return;
        if (!(entity instanceof DiscoveryBannerBean.AdBarsEntity.AdEntity)) return;
        DiscoveryBannerBean.AdBarsEntity.AdEntity barEntity = (DiscoveryBannerBean.AdBarsEntity.AdEntity) entity;
        AdAnalysisManager.postDiscoveryBannerExposure(context3, bannerWidth, bannerHeight, barEntity);
    }

    /**
     * Tracks which sections have reported since the last reset. There are four flags, but isReady
     * needs only the banner and the hot topics.
     */
    private class LoadStateTracker {
        private boolean bannerLoaded, headlineLoaded, hotTopicLoaded, specialTopicLoaded;

        LoadStateTracker() {
            bannerLoaded = headlineLoaded = hotTopicLoaded = specialTopicLoaded = false;
        }

        void reset() {
            bannerLoaded = headlineLoaded = hotTopicLoaded = specialTopicLoaded = false;
        }

        boolean isReady() {
            return bannerLoaded && hotTopicLoaded;
        }

        void markBannerLoaded() {
            bannerLoaded = true;
        }

        void markHeadlineLoaded() {
            headlineLoaded = true;
        }

        void markHotTopicLoaded() {
            hotTopicLoaded = true;
        }

        void markSpecialTopicLoaded() {
            specialTopicLoaded = true;
        }
    }

    /**
     * Returns this so it can be chained. A bean set before initData is shown without a request,
     * and the next page-1 response replaces it.
     */
    public DiscoverHotItemFragment setBean(DiscoverV4Bean bean) {
        cachedBean = bean;
        return this;
    }

}
