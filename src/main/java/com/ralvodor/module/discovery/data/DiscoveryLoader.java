/*
 * Issues the discovery page's HTTP requests for banners, headlines, hot posts, experts and the
 * paged discover feed, plus a separate ad banner request, and routes each outcome to one listener.
 * All five HTTP requests share a single callback. It tells them apart by the request id passed to
 * request, parses the JSON body into the matching bean and calls the matching listener method;
 * failures call the same method with false and null. The ad request goes through a different
 * string callback that forwards only successful responses.
 */
package com.ralvodor.module.discovery.data;

import android.content.Context;

import com.ralvodor.R;
import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.DiscoveryDataBean;
import com.ralvodor.bean.DiscoverySpecialTopicsBean;
import com.ralvodor.bean.HeadLineListBean;
import com.ralvodor.bean.itembean.DiscoveryItemBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.util.AdPixelTracker;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public class DiscoveryLoader {

    private DiscoveryListener listener;

    public DiscoveryLoader(DiscoveryListener listener) {
        this.listener = listener;
    }

    /**
     * One instance serves every HTTP request below. The request id given to request must also
     * appear as a case in both of its switches, or results for that request are silently dropped.
     */
    private HttpCallback2 callback = new DiscoveryCallback();

    /**
     * Kept separate from the HTTP callback because the ad request takes a different callback type.
     */
    private StringCallback adCallback = new AdBannerCallback();

    public void loadBanners(boolean isFreeze) {

        RequestParams params = new RequestParams();
        params.setUseCache(isFreeze);

        HttpManager.getInstance().request(R.string.api_parent_v1_banner_list, params, callback);
    }

    public void loadHeadlines(boolean isFreeze) {

        RequestParams params = new RequestParams();
        params.setUseCache(isFreeze);

        HttpManager.getInstance().request(R.string.api_parent_v2_headline_list, params, callback);
    }

    public void loadAdBanner(Context context) {
        // The tag is a metadata key: the ad slot id is looked up through ConfigUtil under this key
        // rather than sent as it stands.
        String tag = "AD_WLK_DISCOVERY_BANNER_ID";
        AdPixelTracker.requestAd(context, ConfigUtil.getMetaData(context, tag), adCallback);
    }

    public void loadHotPosts(boolean isFreeze, int pageNum, int pageSize) {

        RequestParams params = new RequestParams();
        params.setUseCache(isFreeze);
        // Page number and size are sent as strings; for example, page 2 with size 20 becomes "2"
        // and "20".
        params.put("page", pageNum + "");
        params.put("page_size", pageSize + "");

        HttpManager.getInstance().request(R.string.api_parent_v1_post_hot_with_ad, params, callback);
    }

    public void loadExperts(boolean isFreeze) {
        RequestParams params = new RequestParams();
        params.setUseCache(isFreeze);

        HttpManager.getInstance().request(R.string.api_parent_v2_baike_expert, params, callback);
    }

    /**
     * 加载发现页
     */
    public void loadDiscover(boolean isFreeze, int pageNum, int pageSize) {
        RequestParams params = new RequestParams();
        params.setUseCache(isFreeze);
        params.put("page", pageNum + "");
        params.put("page_size", pageSize + "");

        HttpManager.getInstance().request(R.string.api_parent_v2_community_discover, params, callback);
    }

    /**
     * Dispatches on the request id, and each case parses its own bean type. If an id is paired
     * with the wrong bean class here, the body is parsed into the wrong type.
     */
    private class DiscoveryCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int httpType, String result) {
            switch (httpType) {
                case R.string.api_parent_v1_banner_list:
                    DiscoveryBannerBean bannerBean = JsonUtil.fromJson(result, DiscoveryBannerBean.class);
                    listener.onBannerLoaded(true, bannerBean);
                    break;
                case R.string.api_parent_v2_community_discover:
                    DiscoveryDataBean discoveryDataBean = JsonUtil.fromJson(result, DiscoveryDataBean.class);
                    listener.onDiscoveryDataLoaded(true, discoveryDataBean);
                    break;
                case R.string.api_parent_v2_baike_expert:
                    DiscoverySpecialTopicsBean discoverySpecialTopicsBean = JsonUtil.fromJson(result, DiscoverySpecialTopicsBean.class);
                    listener.onSpecialTopicsLoaded(true, discoverySpecialTopicsBean);
                    break;
                case R.string.api_parent_v1_post_hot_with_ad:
                    DiscoveryItemBean itemBean = JsonUtil.fromJson(result, DiscoveryItemBean.class);
                    listener.onDiscoveryItemLoaded(true, itemBean);
                    break;
                case R.string.api_parent_v2_headline_list:
                    HeadLineListBean headLineListBean = JsonUtil.fromJson(result, HeadLineListBean.class);
                    listener.onHeadLinesLoaded(true, headLineListBean);
                    break;
            }
        }

        /**
         * Mirrors the success switch case for case and reports false with a null bean; the
         * Throwable is not passed on.
         */
        @Override
        public void onFailure(int httpType, Throwable t) {
            switch (httpType) {
                case R.string.api_parent_v1_banner_list:
                    listener.onBannerLoaded(false,null);
                    break;
                case R.string.api_parent_v2_community_discover:
                    listener.onDiscoveryDataLoaded(false,null);
                    break;
                case R.string.api_parent_v2_baike_expert:
                    listener.onSpecialTopicsLoaded(false,null);
                    break;
                case R.string.api_parent_v1_post_hot_with_ad:
                    listener.onDiscoveryItemLoaded(false,null);
                    break;
                case R.string.api_parent_v2_headline_list:
                    listener.onHeadLinesLoaded(false,null);
                    break;
            }
        }
    }

    /**
     * Ad errors are only logged and the listener hears nothing on failure, so callers cannot rely
     * on onAdBannerResponse to end a loading state.
     */
    private class AdBannerCallback extends StringCallback {

        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtil.debug((Object) ("万流客广告请求-->onError="+e.toString()));
        }

        @Override
        public void onResponse(String response, int id) {
            listener.onAdBannerResponse(response);
        }
    }
}
