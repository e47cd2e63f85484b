/*
 * Connects the discover page, through DiscoveryCallback, to a DiscoveryLoader that holds this
 * presenter as its DiscoveryListener. loadData and loadBannerAd start requests, and the listener
 * overrides pass each answer straight on to the callback, with the ad banner parsed and filtered
 * first. The notify methods let other code push a banner or hot topics into the same callback
 * path. Alongside this, it sends Umeng click events with the context it was built with, reports
 * headline and ad analytics, and starts the screens the page's entries open, each with the context
 * the caller passes.
 */
package com.ralvodor.module.discovery.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.R;
import com.ralvodor.activity.NearbyKindergartenAty;
import com.ralvodor.activity.v3.SpecialHistoryListAty;
import com.ralvodor.ad.AdAnalysisManager;
import com.ralvodor.bean.AdParseBean;
import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryDataBean;
import com.ralvodor.bean.DiscoverySpecialTopicsBean;
import com.ralvodor.bean.ExpertListBean;
import com.ralvodor.bean.HeadLineListBean;
import com.ralvodor.bean.itembean.DiscoveryItemBean;
import com.ralvodor.common.AppConstants;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.module.discovery.activity.ExpertPersonalHomeActivity;
import com.ralvodor.module.discovery.activity.SpecialTopicActivity;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;
import com.ralvodor.module.discovery.data.DiscoveryListener;
import com.ralvodor.module.discovery.data.DiscoveryLoader;
import com.ralvodor.module.discovery.data.ExpertListListener;
import com.ralvodor.module.discovery.data.ExpertListLoader;
import com.ralvodor.module.discovery.inter.DiscoveryCallback;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.view.dialog.ActionListDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The discover pages' loads (banner, headlines, special topics, hot topics, the ad network's
 * banner), their statistics, and the screens their entries open.
 */
public class DiscoveryPresenter implements DiscoveryListener {

    private final Context context;
    private final DiscoveryCallback callback;
    /**
     * Built at field initialisation with this, so answers from its requests come back to the
     * override methods below.
     */
    private final DiscoveryLoader loader = new DiscoveryLoader(this);

    public DiscoveryPresenter(Context context, DiscoveryCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Page 1 loads every section; a later page only the hot topics. useCache lets a failed request
     * answer from the last answer kept.
     */
    public void loadData(boolean useCache, int page, int pageSize) {
        // Hot posts load on every page, page 1 included; loadData(true, 3, 20), for example, only
        // calls loadHotPosts(true, 3, 20).
        if (page == 1) {
            loader.loadBanners(useCache);
            loader.loadHeadlines(useCache);
            loader.loadExperts(useCache);
        }
        loader.loadHotPosts(useCache, page, pageSize);
    }

    public void loadBannerAd(Context context) {
        loader.loadAdBanner(context);
    }

    /** Hands a banner loaded elsewhere (the discover modules) to the page. */
    public void notifyDiscoveryBannerChanged(boolean success, DiscoveryBannerBean bean) {
        // Takes the same path to the page as a loader answer does in onBannerLoaded.
        callback.onBannerLoaded(success, bean);
    }

    /** Hands hot topics loaded elsewhere (the discover modules) to the page. */
    public void notifyDiscoveryItemsChanged(boolean success, DiscoveryItemBean bean) {
        callback.onDiscoveryItemsLoaded(success, bean);
    }

    @Override
    public void onBannerLoaded(boolean success, DiscoveryBannerBean bean) {
        callback.onBannerLoaded(success, bean);
    }

    @Override
    public void onHeadLinesLoaded(boolean success, HeadLineListBean bean) {
        callback.onHeadLinesLoaded(success, bean);
    }

    @Override
    public void onDiscoveryItemLoaded(boolean success, DiscoveryItemBean bean) {
        callback.onDiscoveryItemsLoaded(success, bean);
    }

    @Override
    public void onSpecialTopicsLoaded(boolean success, DiscoverySpecialTopicsBean bean) {
        callback.onSpecialTopicsLoaded(success, bean);
    }

    @Override
    public void onDiscoveryDataLoaded(boolean success, DiscoveryDataBean bean) {
        // loadData does not ask for the v2 discover data.
    }

    /** An ad with no picture is dropped. */
    @Override
    public void onAdBannerResponse(String response) {
        // A response that parses to no bean also reaches no callback.
        AdParseBean ad = JsonUtil.fromJson(response, AdParseBean.class);
        if (ad != null && ad.img != null && !ad.img.isEmpty()) {
            callback.onAdParsed(ad);
        }
    }

    // ------------------------------------------------------------------ statistics

    public void onBannerClickEvent() {
        // Each event method reports to Umeng with the context given at construction, not a
        // caller's.
        MobclickAgent.onEvent(context, "find_banner");
    }

    public void onSpecialTopicsMoreEvent() {
        MobclickAgent.onEvent(context, "find_special_more");
    }

    public void onBaikeEntranceEvent() {
        MobclickAgent.onEvent(context, "find_habit");
    }

    public void onCommunityEntranceEvent() {
        MobclickAgent.onEvent(context, "find_community");
    }

    public void onVisitRuyuanEntranceEvent() {
        MobclickAgent.onEvent(context, "find_visit");
    }

    public void onTryCenterEvent() {
        MobclickAgent.onEvent(context, "find_try");
    }

    public void onHeadlineClickEvent(int position) {
        // The position goes as the event's label, as text: position 2 is sent as "2".
        MobclickAgent.onEvent(context, "find_headline", String.valueOf(position));
    }

    public void onHeadlineShown(Context context, int position, int id, String link) {
        // Unlike the click events, this uses the context passed in.
        AdAnalysisManager.postCommunityHeadLineAd(context, position, id, link);
    }

    /**
     * Reports the ad click gathered in params (from its start_time to now) and empties params; no
     * start_time, no report.
     */
    public void postAdParams(Context context, HashMap<String, String> params) {
        // A null map or an empty or missing start_time returns here, so a second call after params
        // was cleared reports nothing until start_time is put again.
        if (params == null || TextUtils.isEmpty(params.get("start_time"))) {
            return;
        }
        // The report is built from a copy, so clearing params afterwards does not empty the map
        // handed to postAdClick.
        HashMap<String, String> ad = new HashMap<>(params);
        // end_time is stamped now, and both times are parsed back to long with ParseUtil.toLong
        // for the call.
        ad.put("end_time", String.valueOf(TimeTracker.currentTime()));
        AdAnalysisManager.postAdClick(context, ParseUtil.toLong(ad.get("start_time")),
                ParseUtil.toLong(ad.get("end_time")), ad);
        // Emptying the caller's map means one gathered click is reported once.
        params.clear();
    }

    // ------------------------------------------------------------------ the screens entries open

    public void openSpecialTopics(Context context) {
        IntentUtil.startActivity(context, new Intent(context, SpecialHistoryListAty.class));
    }

    public void openSpecialTopic(Context context, DiscoverySpecialTopicsBean.BaikeBean topic) {
        // The topic's topicid travels as the "topicid" extra, so topic must not be null.
        IntentUtil.startActivity(context, new Intent(context, SpecialTopicActivity.class).putExtra("topicid", topic.topicid));
    }

    /** The main screen's community tab. */
    public void openCommunity(Context context) {
        Intent intent = new Intent();
        IntentHelper.prepareMainIntent(context, intent);
        // The extra names the tab the main screen should show.
        intent.putExtra(AppConstants.CLASS_TAB_NAME, AppConstants.COMMUNITY_TAB_NAME);
        IntentUtil.startActivity(context, intent);
    }

    public void openVisitRuyuan(Context context) {
        IntentUtil.startActivity(context, new Intent(context, NearbyKindergartenAty.class));
    }

    /** Lists the experts to pick one; the pick opens the expert's page. */
    public void openExpertEntrance(final Context context) {
        // context is final so the listener can show the toast or the dialog on it when the list
        // arrives.
        new ExpertListLoader(new ExpertListListener() {
            @Override
            public void onExpertListLoaded(boolean success, ExpertListBean bean) {
                // A failed request, a null or unsuccessful answer, or no experts all end in the
                // content_empty toast, with no dialog.
                if (!success || bean == null || !bean.isSuccess() || bean.data == null || bean.data.isEmpty()) {
                    ToastUtil.show(context, R.string.content_empty);
                    return;
                }
                showExperts(context, bean.data);
            }
        }).loadExpertList(false, 1, 20);
    }

    private void showExperts(final Context context, final List<ExpertListBean.ExpertBean> experts) {
        // Names are added in the order of experts, so a dialog position is also the index of its
        // expert.
        List<String> names = new ArrayList<>();
        for (ExpertListBean.ExpertBean expert : experts) {
            names.add(expert.name);
        }
        ActionListDialog dialog = new ActionListDialog(context);
        dialog.setItems(names);
        dialog.setOnItemClickListener(new ActionListDialog.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A position outside the list opens nothing.
                if (position >= 0 && position < experts.size()) {
                    IntentUtil.startActivity(context, new Intent(context, ExpertPersonalHomeActivity.class)
                            .putExtra("expertid", experts.get(position).expertid));
                }
            }
        });
        dialog.show();
    }

    /** A hot topic opens its post; an ad opens its link. */
    public void openTopic(Context context, DiscoveryItemBean.HotTopicItem item) {
        // An item that carries an ad opens the ad's link through UrlRouter, whatever its post
        // fields hold.
        if (item.ad != null) {
            UrlRouter.open(context, item.ad.link);
        } else {
            // post_id and plate_id go as the same extras that openPost in CommunityPresenter puts.
            IntentUtil.startActivity(context, new Intent(context, TopicDetailActivity.class)
                    .putExtra("post_id", item.post_id).putExtra("plate_id", item.plate_id));
        }
    }
}
