/*
 * Drives a class timeline list: it loads paged feed JSON for the current checkin class and turns
 * it into TimelineBean rows in a ClassListAdapter, adding pinned rows, pay-notice rows and header
 * banners. start must run first because it creates the adapter and header; it then uses the
 * fragment's preloaded parent data or calls switchClass. switchClass calls refresh,
 * dataManager.loadFeeds answers through the shared httpCallback, and handleFeedJson builds the
 * rows. page, lastTime and checkinClass are the shared paging state: refresh resets them and
 * loadMore advances page, sending the lastTime of the last loaded main item. Class changes also
 * post title and unread events on the EventBus.
 */
package com.ralvodor.module.home.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.activity.MoreActivity;
import com.ralvodor.ad.AdAnalysisManager;
import com.ralvodor.adapter.ClassListAdapter;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.event.ChatTitleEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.UnreadCountEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.home.ui.TimelineListFragment;
import com.ralvodor.parseBean.CombineParentParseBean;
import com.ralvodor.parseBean.ParentBannersParseBean;
import com.ralvodor.parseBean.PayNoticeParseBean;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.todomvp.BasePresenter;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.bean.TimelineFeedListParseBean;
import com.ralvodor.timeline.holder.TimelineCheckinHolder;
import com.ralvodor.timeline.holder.TimelineFeedHolder;
import com.ralvodor.timeline.holder.TimelineGenericBaseHolder;
import com.ralvodor.timeline.holder.TimelineGenericButtonHolder;
import com.ralvodor.timeline.holder.TimelineGenericImagesHolder;
import com.ralvodor.timeline.holder.TimelineGenericLineHolder;
import com.ralvodor.timeline.holder.TimelineGenericReplyFooterHolder;
import com.ralvodor.timeline.holder.TimelineGenericReplyHeaderHolder;
import com.ralvodor.timeline.holder.TimelineGenericReplyHolder;
import com.ralvodor.timeline.holder.TimelineHabitEntryHolder;
import com.ralvodor.timeline.holder.TimelineHabitHolder;
import com.ralvodor.timeline.holder.TimelineLinkHolder;
import com.ralvodor.timeline.holder.TimelineMusicHolder;
import com.ralvodor.timeline.holder.TimelinePayNoticeHolder;
import com.ralvodor.timeline.holder.TimelinePostHolder;
import com.ralvodor.timeline.holder.TimelineTopHolder;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LoadingUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.v3.present.ClassLifePresenter;
import com.ralvodor.v3.present.LifeManageItem;
import com.ralvodor.v3.present.PublishMenuPresenter;

import java.util.ArrayList;
import java.util.List;

import pull.pullableview.RefreshLayout;

import rx.Observable;

public class TimelineListPresenter implements BasePresenter {

    /**
     * Supplies the list view, the current checkin bean, preloaded parent data and the loading,
     * empty and fail views.
     */
    TimelineListFragment fragment;
    RefreshLayout refreshLayout;
    ClassListAdapter<TimelineBean> adapter;
    CheckinClassBean checkinClass;
    TimelineListDataManager dataManager;
    /**
     * A single reused row of view type 14 with a bottom corner, appended after the pinned rows
     * only when their count reaches topLimit.
     */
    private TimelineBean footerItem;
    /**
     * Holds the pay-notice rows now in the adapter, so the next response can remove exactly those
     * rows before inserting new ones.
     */
    private List<TimelineBean> payNoticeItems;
    private TimelineFeedHelper helper;
    TimelineListHeader header;

    /**
     * Items requested per page; page 1 means the list is rebuilt from scratch.
     */
    private int pageSize = 10;
    private int page = 1;
    /**
     * Paging cursor sent with each request: "0" on refresh, then taken from the last main item of
     * each non-empty page.
     */
    private String lastTime = "0";

    private String ckUrl;
    /**
     * Pinned rows get the footer only at this count or more: 5 pinned feeds give 5 rows plus the
     * footer, while 4 give just 4 rows.
     */
    private int topLimit = 5;
    /**
     * Last parsed feed response, stored even when it is null or an error; showMoreMenu reads its
     * watch URL and card flag.
     */
    private TimelineFeedListParseBean feedData;
    /**
     * True only until the first refresh; it is passed to loadFeeds once and then cleared, whether
     * or not a request was sent.
     */
    private boolean firstPage = true;
    private HttpCallback httpCallback;

    /**
     * Builds the shared footer row, the data manager and one callback for every request, which
     * tells responses apart by the string resource id used as the request type.
     */
    public TimelineListPresenter(TimelineListFragment fragment) {
        this.fragment = fragment;
        this.refreshLayout = fragment.getListView();
        footerItem = new TimelineBean();
        footerItem.setViewType(14);
        footerItem.isCornerBottom = true;
        dataManager = new TimelineListDataManager();

        httpCallback = new HttpCallback2() {

            @Override
            public void onSuccess(int j, String str) {
                switch (j) {
                    case R.string.parent_timeline_feed:
                    case R.string.parent_timeline_feed_v2:
                        handleFeedJson(str);
                        break;
                    case R.string.parent_fees_getBabyFeesInfo:
                        addPayNotices(JsonUtil.fromJson(str, PayNoticeParseBean.class));
                        break;
                    case R.string.parent_activityad_banners:
                        showBanners(JsonUtil.fromJson(str, ParentBannersParseBean.class));
                        break;
                }
            }

            @Override
            public void onFailure(int reqType, Throwable e) {
                // A failed feed request goes through onLoadFailed (fail page or toast); a failed
                // pay-notice or banner request only hides the loading view.
                if (reqType == R.string.parent_timeline_feed || reqType == R.string.parent_timeline_feed_v2) {
                    onLoadFailed();
                } else {
                    fragment.showLoading(false);
                }
            }
        };
    }

    /**
     * Creates the adapter and header, so no feed can be handled before this runs; checkinClass is
     * read from the fragment at this point.
     */
    @Override
    public void start() {
        checkinClass = fragment.checkinBean;
        adapter = new ClassListAdapter<>(getContext());
        refreshLayout.setAdapter(adapter);

        // 注册viewType
        adapter.addItemType(R.layout.timeline_item_base, TimelineGenericBaseHolder.class)
                .addItemType(R.layout.timeline_split_item_images, TimelineGenericImagesHolder.class)
                .addItemType(R.layout.timeline_split_item_button, TimelineGenericButtonHolder.class)
                .addItemType(R.layout.timeline_split_reply_likes, TimelineGenericReplyHeaderHolder.class)
                .addItemTypeWithFlag(R.layout.timeline_split_reply, TimelineGenericReplyHolder.class, true)
                .addItemType(R.layout.timeline_split_reply_corner, TimelineGenericReplyFooterHolder.class)
                .addItemType(R.layout.timeline_split_line, TimelineGenericLineHolder.class)
                .addItemType(R.layout.timeline_item_habit, TimelineHabitHolder.class)
                .addItemType(R.layout.timeline_item_habit_join, TimelineHabitEntryHolder.class)
                .addItemType(R.layout.timeline_item_feed, TimelineFeedHolder.class)
                .addItemType(R.layout.timeline_item_attendance, TimelineCheckinHolder.class)
                .addItemType(R.layout.timeline_item_link, TimelineLinkHolder.class)
                .addItemType(R.layout.timeline_item_post, TimelinePostHolder.class)
                .addItemType(R.layout.timeline_item_music, TimelineMusicHolder.class)
                .addItemType(R.layout.timeline_list_header_top, TimelineTopHolder.class)
                .addItemType(R.layout.timeline_list_header_fees, TimelinePayNoticeHolder.class);

        // The one helper is handed to every row holder through the holder args, so each holder
        // shares the same feed handler.
        helper = new TimelineFeedHelper(this);
        adapter.setHolderArgs(new Object[]{helper});

        page = 1;
        header = new TimelineListHeader(getContext());
        header.setPresenter(this);
        refreshLayout.addHeaderView(header.itemView);

        // Preloaded parent data skips the first network load: banners are cleared and the unread
        // event is posted. A v2 timeline is re-serialized to JSON so it takes the same parse path
        // as a network response, with page already 1. Without that timeline, the class is loaded
        // normally.
        CombineParentParseBean parentData = fragment.parentBean;
        if (parentData != null) {
            showBanners(null);
            postUnreadEvent(checkinClass);
            if (parentData.parentTimelinesV2 != null) {
                handleFeedJson(JsonUtil.toJson(parentData.parentTimelinesV2));
                addPayNotices(parentData.parentBabyFees);
            } else {
                switchClass(checkinClass);
            }
            // Cleared so a later start does not reuse stale preloaded data.
            fragment.parentBean = null;
        } else {
            switchClass(checkinClass);
        }
    }

    Context getContext() {
        return fragment.getContext();
    }

    /**
     * Resets the cursor and scrolls up; no request is sent while checkinClass is null.
     */
    public void refresh() {
        scrollToTop();
        page = 1;
        lastTime = "0";
        if (checkinClass != null) {
            dataManager.loadFeeds(firstPage, checkinClass.kindergartenid, checkinClass.checkinid, checkinClass.babyId, page, pageSize, lastTime, httpCallback);
        }
        if (firstPage) {
            firstPage = false;
        }
    }

    /**
     * Advances page before requesting, and sends the lastTime kept from the previous page as the
     * cursor.
     */
    public void loadMore() {
        page++;
        if (checkinClass != null) {
            dataManager.loadFeeds(false, checkinClass.kindergartenid, checkinClass.checkinid, checkinClass.babyId, page, pageSize, lastTime, httpCallback);
        }
    }

    /**
     * Also sets the static ClassLifePresenter.currentClass, which other code shares. Clearing the
     * adapter first keeps the old class's rows from showing while the new feed loads.
     */
    public void switchClass(CheckinClassBean checkinClass) {
        page = 1;
        this.checkinClass = checkinClass;
        ClassLifePresenter.currentClass = checkinClass;
        if (adapter != null) {
            adapter.clearItems();
        }
        fragment.showLoading(true);
        refresh();
        // 切换班级后刷新消息状态
        postUnreadEvent(checkinClass);
        dataManager.loadBanners(httpCallback);
    }

    /** 刷新消息列表相关状态 */
    private void postUnreadEvent(CheckinClassBean checkinClass) {
        // Totals unread counts across MapConfig.checkinClassList, skipping null entries, entries
        // with babyId 0 and the current class by classid. For example, with current class A (3
        // unread), class B (2) and class C with babyId 0 (5), the total is 2.
        int totalUnread = 0;
        ArrayList<CheckinClassBean> classList = MapConfig.checkinClassList;
        if (checkinClass != null && classList != null && !classList.isEmpty()) {
            for (int i = 0; i < classList.size(); i++) {
                CheckinClassBean bean = classList.get(i);
                if (bean != null && this.checkinClass != null && bean.getBabyId() != 0 && !TextUtils.equals(bean.classid, this.checkinClass.classid)) {
                    totalUnread += bean.getUnread();
                }
            }
        }

        // 修改消息列表的顶部状态
        ChatTitleEvent chatEvent = new ChatTitleEvent();
        // Falls back to the classguide1 string when there is no class or the class has no name.
        chatEvent.title = checkinClass == null || TextUtils.isEmpty(checkinClass.classname) ? getContext().getString(R.string.classguide1) : checkinClass.classname;
        // hasUnread is 1 when ParseUtil.formatCount yields any text for the total, not merely when
        // the raw total is non-zero.
        chatEvent.hasUnread = TextUtils.isEmpty(ParseUtil.formatCount(totalUnread)) ? 0 : 1;
        chatEvent.avatar = checkinClass != null ? checkinClass.babyPhoto : null;
        chatEvent.titleType = 1;
        chatEvent.hasClassList = FastClickUtil.isEmpty(classList) ? 0 : 1;
        chatEvent.hasClass = checkinClass != null ? 1 : 0;
        EventBus.post(chatEvent);

        // Broadcasts the same total as a separate count event.
        EventBus.post(new UnreadCountEvent().setCount(totalUnread));
    }

    /**
     * A successful response whose checkinid differs from the current class is dropped, so a late
     * reply for an earlier class cannot overwrite the list. A null, error or class-less response
     * falls through to the failure branch.
     */
    private void handleFeedJson(String json) {
        TimelineFeedListParseBean data = JsonUtil.fromJson(json, TimelineFeedListParseBean.class);
        if (data != null && data.errcode == 0 && checkinClass != null && !TextUtils.equals(data.checkinid, checkinClass.checkinid)) {
            // 已切换班级，忽略旧班级的返回
            return;
        }
        feedData = data;
        if (feedData != null && feedData.errcode == 0 && (checkinClass != null && TextUtils.equals(feedData.checkinid, checkinClass.checkinid))) {
            // Both indicators are finished because either a pull-to-refresh or a load-more may
            // have sent the request.
            refreshLayout.refreshFinish(10, 0L);
            refreshLayout.loadMoreFinish(10, 0L);

            ckUrl = feedData.ckUrl;
            // First page rebuild order: clear, border row (type 6), pinned rows, then main rows.
            // Pay notices are requested here and later inserted at index 0, ahead of the border
            // row.
            if (page == 1) {
                adapter.clearItems();
                TimelineBean borderBean = new TimelineBean();
                borderBean.setViewType(6);
                adapter.addItem(borderBean);

                // 注入置顶feeds
                addTopItems(feedData);

                if (checkinClass != null) {
                    dataManager.loadPayNotices(false, checkinClass.babyId, checkinClass.classid, httpCallback);
                }

                // 更新头部
                if (header != null) {
                    header.setProgramme(feedData.programmeListPageUrl, feedData.programme);
                }
            }

            // Each non-empty page reports ad exposure, appends its rows and moves the lastTime
            // cursor to the last main item.
            int mainSize = feedData.main != null ? feedData.main.size() : 0;
            if (mainSize > 0) {
                openFeedAds(feedData.main);
                adapter.addItems(feedData.listMainInClass(getContext(), checkinClass));
                lastTime = feedData.getLastTime(mainSize);
            }
            adapter.notifyDataSetChanged();

            // "No more data" is set only when rows exist and this page brought no main items; a
            // list with no rows shows the empty view instead.
            refreshLayout.setNoMoreData(adapter.getDataCount() > 0 && mainSize == 0);
            if (adapter.getDataCount() == 0) {
                fragment.showLoadEmpty();
            } else {
                fragment.showLoading(false);
                if (page == 1) {
                    refreshLayout.setSelection(0);
                }
            }

        } else {
            LogUtil.error("获取动态列表出现异常：" + feedData);
            onLoadFailed();
        }
    }

    /** 集合广告大数据曝光 */
    private void openFeedAds(ArrayList<ClassChatListBean> list) {
        // Runs on the io scheduler. Each item whose isFeed returns true is reported with its adid
        // and ad URL, but only when its links list is non-empty and the URL is not empty.
        Observable.from(list).subscribeOn(rx.schedulers.Schedulers.io()).filter(new rx.functions.Func1<ClassChatListBean, Boolean>() {
            @Override
            public Boolean call(ClassChatListBean classChatListBean) {
                return classChatListBean.isFeed();
            }
        }).subscribe(new rx.functions.Action1<ClassChatListBean>() {
            @Override
            public void call(ClassChatListBean classChatListBean) {
                int adId = classChatListBean.adid;
                ArrayList<String> links = classChatListBean.data.links;
                String url = links != null && !links.isEmpty() ? classChatListBean.data.getAdUrl() : "";
                if (!TextUtils.isEmpty(url)) {
                    AdAnalysisManager.postClassExposuredFeedAd(getContext(), adId, url);
                }
            }
        });
    }

    /** 加载失败 */
    private void onLoadFailed() {
        // Clearing ckUrl removes the weekly menu entry from showMoreMenu until a later feed load
        // succeeds.
        ckUrl = null;

        // 刷新失败
        refreshLayout.stopRefresh();
        refreshLayout.stopLoadMore();
        fragment.showLoading(false);

        // With rows already shown, the failure is only a toast; an empty list shows the fail page,
        // whose retry calls refresh.
        if (adapter != null && adapter.getDataCount() > 0) {
            ToastUtil.show(getContext(), R.string.bm_load_fail_tip);
        } else {
            // 列表为空时显示失败页，重试时重新刷新
            LoadingUtil.showFail(fragment.getFailView(), new LoadingUtil.LoadingCallback() {
                @Override
                public void onRetry() {
                    refresh();
                }
            });
        }
    }

    // ===================================== RefreshHeader ==========================================

    public void setPublishes(List<ChatdetailPublish> publishes) {
        if (header != null) {
            header.setPublishes(publishes);
        }
    }

    // ===================================== 以下为置顶的feed ==========================================

    /** 注入置顶消息feeds */
    private void addTopItems(TimelineFeedListParseBean feedData) {
        // Appends straight into the adapter's backing list without notifying; handleFeedJson calls
        // notifyDataSetChanged after the main rows are added. Each pinned row is type 14 with
        // childPos set to its index, and only the first has a top corner.
        if (feedData != null && !FastClickUtil.isEmpty(feedData.top) && checkinClass != null) {
            List<TimelineBean> list = adapter.getItems();
            int length = feedData.top.size();
            for (int i = 0; i < length; i++) {
                TimelineBean tl = new TimelineBean(feedData.top.get(i), checkinClass);
                tl.setViewType(14);
                tl.childPos = i;
                tl.isCornerTop = i == 0;
                list.add(tl);
            }
            if (length >= topLimit) {
                list.add(footerItem);
            }
        }
    }

    // ===================================== 以下为支付通知 ==========================================

    /** 添加支付通知 */
    private void addPayNotices(PayNoticeParseBean payNoticeData) {
        // Old notice rows are removed by equality and the tracked list is emptied. New rows are
        // then built and prepended at index 0. With 3 notices, childPos is 0, 1 and 2, the top
        // corner goes on row 0 and the bottom corner on row 2; a single notice gets both. Before
        // start creates the adapter, nothing is changed.
        if (payNoticeItems == null) {
            payNoticeItems = new ArrayList<>();
        }
        if (adapter != null) {
            List<TimelineBean> list = adapter.getItems();
            // 移除
            if (!FastClickUtil.isEmpty(payNoticeItems)) {
                list.removeAll(payNoticeItems);
                payNoticeItems.clear();
            }
            // 添加
            if (payNoticeData != null && !FastClickUtil.isEmpty(payNoticeData.data)) {
                int length = payNoticeData.data.size();
                for (int i = 0; i < length; i++) {
                    TimelineBean tl = new TimelineBean();
                    tl.setViewType(15);
                    tl.payNoticeData = payNoticeData.data.get(i);
                    tl.childPos = i;
                    tl.isCornerTop = i == 0;
                    tl.isCornerBottom = i == length - 1;
                    payNoticeItems.add(tl);
                }
                list.addAll(0, payNoticeItems);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * When a kindergarten style skin exists, banners are always cleared, whatever the response
     * holds.
     */
    private void showBanners(ParentBannersParseBean banners) {
        KindergartenStyleBean skin = SkinManager.getKindergartenStyle(getContext());
        if (header != null) {
            header.setBanners((skin != null ? null : banners));
        }
    }

    /**
     * Stops the banner in the header; does nothing before the header or its banner exists.
     */
    public void pauseBanner() {
        if (header != null && header.banner != null) {
            header.banner.pause();
        }
    }

    /**
     * Restarts the banner paused by pauseBanner, with the same null guards.
     */
    public void resumeBanner() {
        if (header != null && header.banner != null) {
            header.banner.resume();
        }
    }

    // ===================================== 其他方法 ==========================================

    /** 获取checkinId */
    public String getCheckinId() {
        // Returns an empty string when no class is selected.
        return checkinClass != null ? checkinClass.checkinid : "";
    }

    /** 获取前4位的班级名 */
    public String getShortClassName() {
        // Names longer than 4 characters are cut to 4 plus "...": "ABCDEFG" becomes "ABCD...",
        // while "ABCD" is returned unchanged.
        String name = checkinClass != null && checkinClass.classname != null ? checkinClass.classname : "";
        if (name.length() > 4) {
            name = name.substring(0, 4) + "...";
        }
        return name;
    }

    /** 回收资源 */
    public void release() {
        // Releases the header and helper; each is skipped if start never created it.
        if (header != null) {
            header.release();
        }
        if (helper != null) {
            helper.release(getContext());
        }
    }

    /** 点击更多 */
    public void showMoreMenu() {
        // The watch entry is visible only with a non-empty watch URL, and attendance only when
        // card equals "1". Notice and habit are always listed, and the weekly entry is added only
        // while ckUrl is set.
        ArrayList<LifeManageItem> buttons = new ArrayList<>();
        String watchUrl = feedData != null ? feedData.watchurl : null;
        String card = feedData != null ? feedData.card : null;
        buttons.add(new LifeManageItem().setItemId(R.string.btn_watch_baby).setVisible(!TextUtils.isEmpty(watchUrl)).setPlateUrl(watchUrl));
        buttons.add(new LifeManageItem().setItemId(R.string.btn_attendance).setVisible(TextUtils.equals("1", card)));
        buttons.add(new LifeManageItem().setItemId(R.string.btn_notice));
        buttons.add(new LifeManageItem().setItemId(R.string.btn_habit));
        if (ParseUtil.isNotEmpty(ckUrl)) {
            buttons.add(new LifeManageItem().setPlateUrl(ckUrl).setItemId(R.string.btn_weekly_shipu).setItemType(1));
        }

        Context context = getContext();
        Intent intent = new Intent(context, MoreActivity.class);
        // These extra keys must match the ones MoreActivity reads.
        intent.putExtra("CheckinClassBean", checkinClass);
        intent.putExtra("moreButtons", buttons);
        context.startActivity(intent);
    }

    public void openClassInfo() {
        // Shows the publish options for whichever class is current, including null.
        new PublishMenuPresenter(getContext(), checkinClass).showPublishOptions();
    }

    /** 获取Feed处理器 */
    public TimelineFeedHelper getHelper() {
        return helper;
    }

    /**
     * Skipped while the list has no rows.
     */
    public void scrollToTop() {
        if (refreshLayout != null && adapter != null && adapter.getDataCount() > 0) {
            refreshLayout.setSelection(0);
        }
    }

    /**
     * Lets callers redraw every row; does nothing before start.
     */
    public void notifyDataChanged() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
