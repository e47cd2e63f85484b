/*
 * Receives results of the discovery page's separate loads: banner, special topics, headlines and
 * items, each with a success flag, plus a parsed ad, which comes without a flag.
 */
package com.ralvodor.module.discovery.inter;

import com.ralvodor.bean.AdParseBean;
import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoverySpecialTopicsBean;
import com.ralvodor.bean.HeadLineListBean;
import com.ralvodor.bean.itembean.DiscoveryItemBean;

public interface DiscoveryCallback {
    void onBannerLoaded(boolean isSuccess, DiscoveryBannerBean bean);

    void onSpecialTopicsLoaded(boolean isSuccess, DiscoverySpecialTopicsBean bean);

    void onHeadLinesLoaded(boolean isSuccess, HeadLineListBean bean);

    void onDiscoveryItemsLoaded(boolean isSuccess, DiscoveryItemBean bean);

    void onAdParsed(AdParseBean bean);
}
