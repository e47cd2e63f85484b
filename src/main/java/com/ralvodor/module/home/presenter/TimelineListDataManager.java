package com.ralvodor.module.home.presenter;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.v3.model.ClassLifeRequester;

/**
 * The home timeline's requests: the class feed, the banners and the baby's fees, made the way the
 * class home makes them. Each answer comes under its endpoint's id.
 */
class TimelineListDataManager {

    private final ClassLifeRequester requester = new ClassLifeRequester();

    /** @param firstPage the first page's answer is kept and given back when the network fails */
    void loadFeeds(boolean firstPage, String kindergartenid, String checkinid, String babyId, int page,
                   int pageSize, String lastTime, HttpCallback callback) {
        requester.requestTimelineFeed(firstPage, kindergartenid, checkinid, babyId, page, pageSize, lastTime, callback);
    }

    void loadBanners(HttpCallback callback) {
        requester.requestBanners(callback);
    }

    void loadPayNotices(boolean showLoading, String babyId, String classid, HttpCallback callback) {
        requester.requestBabyFees(showLoading, babyId, classid, callback);
    }
}
