/*
 * Builds one request per call. Each method fills a fresh RequestParams with its loading and cache
 * choices and its query values. It then passes them, with the endpoint's string resource, to
 * HttpManager, which answers through the given callback. The methods share no state, so they can
 * be called in any order and repeated.
 */
package com.ralvodor.v3.model;

import android.app.Activity;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;

/**
 * 班级首页的请求：班级列表、班级动态、待认领的宝宝、报名进度、缴费通知、横幅与退班。
 * Each answer goes to the callback under the endpoint's string id.
 */
public class ClassLifeRequester {

    /**
     * 班级列表、当前班级的动态与缴费通知一次取回（CombineParentParseBean）。
     */
    public void requestCombineData(HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        // Loading is off and cache is on, the same flags requestBanners uses.
        params.setUseCache(true);
        HttpManager.getInstance().request(R.string.parent_combine_data, params, callback);
    }

    /**
     * 班级列表（ParentClassListParseBean）。
     *
     * @param showLoading 显示加载框（在 activity 上）
     * @param useCache    网络失败时给回上次的结果
     */
    public void requestClassList(boolean showLoading, boolean useCache, Activity activity, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // Unlike the other methods here, this one ties the loading dialog to the given activity
        // through the two-argument setShowLoading.
        params.setShowLoading(activity, showLoading);
        params.setUseCache(useCache);
        HttpManager.getInstance().request(R.string.parent_class_list, params, callback);
    }

    /**
     * 一页班级动态（TimelineFeedParseBean）。
     *
     * @param refresh  第一页；它的结果会保留，网络失败时给回
     * @param lastTime 上一页最后一条的时间，第一页为 "0"
     */
    public void requestTimelineFeed(boolean refresh, String kindergartenid, String checkinid, String babyId,
                                    int pageIndex, int pageSize, String lastTime, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        // Only the first page (refresh true) is cached; later pages are sent with cache off.
        params.setUseCache(refresh);
        params.put("kindergartenid", kindergartenid);
        params.put("checkinid", checkinid);
        params.put("babyid", babyId);
        // Both the page index and the last item's time are sent, so the caller must keep the two
        // in step from page to page.
        params.put("page", pageIndex);
        params.put("pagesize", pageSize);
        params.put("lasttime", lastTime);
        HttpManager.getInstance().request(R.string.parent_timeline_feed, params, callback);
    }

    /**
     * 班级里待认领的宝宝（ClassBabyParseBean）。
     */
    public void requestClassBaby(boolean showLoading, String kindergartenid, String classid, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // Loading follows the caller's flag, and no cache flag is set, so RequestParams' own
        // default applies.
        params.setShowLoading(showLoading);
        params.put("kindergartenid", kindergartenid);
        params.put("classid", classid);
        HttpManager.getInstance().request(R.string.parent_class_baby, params, callback);
    }

    /**
     * 报名进度（EnrollBindInfoParseBean）。
     */
    public void requestEnrollBindInfo(HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        HttpManager.getInstance().request(R.string.enroll_bind_info, params, callback);
    }

    /**
     * 宝宝的缴费通知（PayNoticeParseBean）。
     */
    public void requestBabyFees(boolean showLoading, String babyId, String classid, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(showLoading);
        // Fees are asked for one baby in one class; both ids are sent as given, with no checks.
        params.put("babyid", babyId);
        params.put("classid", classid);
        HttpManager.getInstance().request(R.string.parent_fees_getBabyFeesInfo, params, callback);
    }

    /**
     * 首页横幅（ParentBannersParseBean）。
     */
    public void requestBanners(HttpCallback callback) {
        RequestParams params = new RequestParams();
        // Cached like requestCombineData, with no loading dialog.
        params.setShowLoading(false);
        params.setUseCache(true);
        HttpManager.getInstance().request(R.string.parent_activityad_banners, params, callback);
    }

    /**
     * 退出班级（BaseBean）。
     */
    public void exitClass(String checkinid, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        // Of all the requests here, only exitClass sets handle error.
        params.setHandleError(true);
        params.put("checkinid", checkinid);
        HttpManager.getInstance().request(R.string.parent_class_exit, params, callback);
    }
}
