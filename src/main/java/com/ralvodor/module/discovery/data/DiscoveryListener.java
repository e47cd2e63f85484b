/*
 * Callback contract for the discovery loader, with one method per request kind. The five data
 * methods take a success flag plus the parsed bean, which the loader passes as null on failure.
 * The ad method receives only the raw response text, because ad errors are logged rather than
 * reported.
 */
package com.ralvodor.module.discovery.data;

import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryDataBean;
import com.ralvodor.bean.DiscoverySpecialTopicsBean;
import com.ralvodor.bean.HeadLineListBean;
import com.ralvodor.bean.itembean.DiscoveryItemBean;

public interface DiscoveryListener {

    /**
     * 加载Banner数据结果回调
     */
    void onBannerLoaded(boolean success, DiscoveryBannerBean bean);

    /**
     * 加载头条数据结果回调
     */
    void onHeadLinesLoaded(boolean success, HeadLineListBean bean);

    /**
     * 加载热帖等数据结果回调
     */
    void onDiscoveryItemLoaded(boolean success, DiscoveryItemBean bean);

    /**
     * 加载大咖数据结果回调
     */
    void onSpecialTopicsLoaded(boolean success, DiscoverySpecialTopicsBean bean);

    /**
     * 加载发现页数据结果回调
     */
    void onDiscoveryDataLoaded(boolean success, DiscoveryDataBean bean);

    /**
     * 万流客广告加载结果回调
     */
    void onAdBannerResponse(String response);
}
