/*
 * Builds one flat map of string fields per ad exposure (discovery and community banners, community
 * headline, class feed, splash and topic ads) and sends it through EventTracker as a single
 * analytics event named by the event_ad_data_analysis string. Every exposure method stamps
 * start_time and end_time with the same TimeTracker reading, sets ad_action and ad_sort to "0",
 * and fills ad_position, ad_source, ad_type and ad_size from its own constants or from the ad
 * passed in. Clicks skip the building step: postAdClick forwards a map and times that the caller
 * has already built. All methods are static and keep no state between calls.
 */
package com.ralvodor.ad;

import android.content.Context;

import com.ralvodor.R;
import com.ralvodor.bean.DiscoveryBannerBean;
import com.ralvodor.bean.HotTopicAd;
import com.ralvodor.parseBean.BootimgParseBean;
import com.ralvodor.parseBean.CommunityParseBean;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;

import java.util.HashMap;

/**
 * 统计广告
 */
public class AdAnalysisManager {

    /**
     * Callback that receives one ad event as a raw, untyped map of fields.
     */
    public interface AdEventCallback {
        void onAdEvent(HashMap info);
    }

    /**
     * 发现banner广告统计
     *
     * @param context
     * @param adBarsEntity
     */
    public static void postDiscoveryBannerExposure(Context context, int picWidth, int picHeight, DiscoveryBannerBean.AdBarsEntity.AdEntity adBarsEntity) {
        // One clock reading serves as both start_time and end_time, so the exposure is logged as
        // an instant rather than a span.
        long time = TimeTracker.currentTime();
        HashMap data = new HashMap();
        data.put("ad_sort", "0");
        data.put("start_time", time + "");
        data.put("end_time", time + "");
        String ad_source = null;
        String ad_position = null;
        // With a null entity, no ad_id or ad_url key is added, and ad_position and ad_source are
        // stored as null values rather than being left out.
        if (adBarsEntity != null) {
            // Flagged entities take their position from the AD_WLK_DISCOVERY_BANNER_ID value read
            // through ConfigUtil.getMetaData and report source "2" with no ad_id; all other
            // entities report a fixed position "1", source "0" and their numeric id.
            if (adBarsEntity.isWlkAd) {
                ad_position = ConfigUtil.getMetaData(context, "AD_WLK_DISCOVERY_BANNER_ID");
                ad_source = "2";
                data.put("ad_url", adBarsEntity.url);
            } else {
                ad_position = "1";
                ad_source = "0";
                data.put("ad_id", adBarsEntity.id + "");
                data.put("ad_url", adBarsEntity.url);
            }
        }
        data.put("ad_position", ad_position);
        data.put("ad_source", ad_source);
        data.put("ad_type", "1");
        // Size is the two pixel values joined by an asterisk; for example, 750 and 300 give
        // "750*300".
        data.put("ad_size", picWidth + "*" + picHeight);
        data.put("ad_action", "0");
        // The times handed to trackEvent are parsed back from the map's own strings with
        // ParseUtil.toLong, so the event and its fields share the same text.
        long start_time = ParseUtil.toLong((String) data.get("start_time"));
        long end_time = ParseUtil.toLong((String) data.get("end_time"));
        EventTracker.getInstance().trackEvent(context.getString(R.string.event_ad_data_analysis), start_time, end_time, data);
        LogUtil.debug("AdAnalysisManager", "ad postCommunityExposuredBannerAd-->" + data);

    }

    /**
     * 社区顶部置顶广告
     */
    public static void postCommunityHeadLineAd(Context context, int position, int ad_id, String url) {
        // The caller supplies position and id directly; ad_type "7" and ad_size "0" identify this
        // slot, and time goes straight to trackEvent without the string round trip.
        long time = TimeTracker.currentTime();
        HashMap data = new HashMap();
        data.put("ad_sort", "0");
        data.put("start_time", time + "");
        data.put("end_time", time + "");
        data.put("ad_id", ad_id + "");
        data.put("ad_url", url);
        data.put("ad_position", position + "");
        data.put("ad_source", "0");
        data.put("ad_type", "7");
        data.put("ad_size", "0");
        data.put("ad_action", "0");
        EventTracker.getInstance().trackEvent(context.getString(R.string.event_ad_data_analysis), time, time, data);
        LogUtil.debug("AdAnalysisManager", "ad postCommunityHeadLineAd-->" + data);

    }

    /**
     * 社区顶部banner广告统计
     *
     * @param context
     */
    public static void postCommunityBannerExposure(Context context, int picWidth, int picHeight, CommunityParseBean.Ads adsEntity) {
        // Same record shape as the discovery banner, except that flagged ads read
        // AD_WLK_KINDER_BANNER_ID and all others use position "0"; this method writes no debug
        // log.
        long time = TimeTracker.currentTime();
        HashMap data = new HashMap();
        data.put("ad_sort", "0");
        data.put("start_time", time + "");
        data.put("end_time", time + "");
        String ad_source = null;
        String ad_position = null;
        // A null entity again leaves ad_position and ad_source as null values and omits ad_id and
        // ad_url.
        if (adsEntity != null) {
            if (adsEntity.isWlkAd) {
                ad_position = ConfigUtil.getMetaData(context, "AD_WLK_KINDER_BANNER_ID");
                ad_source = "2";
                data.put("ad_url", adsEntity.url);
            } else {
                ad_position = "0";
                ad_source = "0";
                data.put("ad_id", adsEntity.id + "");
                data.put("ad_url", adsEntity.url);
            }
        }
        data.put("ad_position", ad_position);
        data.put("ad_source", ad_source);
        data.put("ad_type", "1");
        data.put("ad_size", picWidth + "*" + picHeight);
        data.put("ad_action", "0");
        long start_time = ParseUtil.toLong((String) data.get("start_time"));
        long end_time = ParseUtil.toLong((String) data.get("end_time"));
        EventTracker.getInstance().trackEvent(context.getString(R.string.event_ad_data_analysis), start_time, end_time, data);
    }

    /**
     * 班级首页feed流广告
     */
    public static void postClassExposuredFeedAd(Context context, int ad_id, String url) {
        // Feed ads report a fixed size string of 375*150 and type "2" instead of measured
        // dimensions.
        long time = TimeTracker.currentTime();
        HashMap data = new HashMap();
        data.put("ad_sort", "0");
        data.put("start_time", time + "");
        data.put("end_time", time + "");
        data.put("ad_position", "0");
        data.put("ad_source", "0");
        data.put("ad_type", "2");
        data.put("ad_url", url);
        data.put("ad_id", ad_id + "");
        data.put("ad_size", "375*150");
        data.put("ad_action", "0");
        EventTracker.getInstance().trackEvent(context.getString(R.string.event_ad_data_analysis), time, time, data);
        LogUtil.debug("AdAnalysisManager", "postClassExposuredFeedAd-->" + data);
    }

    /**
     * 广告点击统计
     *
     * @param context
     */
    public static void postAdClick(Context context, long start_time, long end_time, HashMap<String, String> ad) {
        // The map is sent exactly as given, so the caller must already have filled every field,
        // including ad_action; nothing adds the start or end time to the map here.
        EventTracker.getInstance().trackEvent(context.getString(R.string.event_ad_data_analysis), start_time, end_time, ad);
        LogUtil.debug("AdAnalysisManager", "ad click-->" + ad);
    }

    /**
     * 启动页广告统计
     *
     * @param context
     */
    public static void postSplashAd(Context context, Object bootimg) {
        // A null bootimg sends nothing; any other object is logged, but only the two recognised
        // types add id, size, source and URL.
        if (bootimg != null) {
            long time = TimeTracker.currentTime();
            HashMap data = new HashMap();
            // Bootimg objects report source "0" with their ad_id and url; Inmobi objects report
            // source "3", use landingPage as the URL and carry no ad_id.
            if (bootimg instanceof BootimgParseBean.Bootimg) {
                BootimgParseBean.Bootimg temp = (BootimgParseBean.Bootimg) bootimg;
                data.put("ad_id", temp.ad_id + "");
                data.put("ad_size", temp.width + "*" + temp.height);
                data.put("ad_source", "0");
                data.put("ad_url", temp.url);
            } else if (bootimg instanceof BootimgParseBean.Inmobi) {
                BootimgParseBean.Inmobi temp = (BootimgParseBean.Inmobi) bootimg;
                data.put("ad_size", temp.width + "*" + temp.height);
                data.put("ad_source", "3");
                data.put("ad_url", temp.landingPage);
            }
            data.put("start_time", time + "");
            data.put("end_time", time + "");
            data.put("ad_action", "0");
            // These shared fields are written after the type-specific ones; splash exposures
            // always use position "2" and type "0".
            data.put("ad_position", "2");
            data.put("ad_type", "0");
            data.put("ad_sort", "0");
            long start_time = ParseUtil.toLong((String) data.get("start_time"));
            long end_time = ParseUtil.toLong((String) data.get("end_time"));
            EventTracker.getInstance().trackEvent(context.getString(R.string.event_ad_data_analysis), start_time, end_time, data);
            LogUtil.debug("AdAnalysisManager", "ad postSplashAd-->" + data);
        }
    }

    /**
     * 曝光广告详情页广告位
     *
     * @param context
     * @param ad      广告信息
     */
    public static void postExposureTopicDetailAd(Context context, HotTopicAd ad) {
        // The topic-detail slot uses fixed position "3", type "3" and size 375*150; a null ad
        // leaves position and source null and omits id and URL.
        long time = TimeTracker.currentTime();
        HashMap data = new HashMap();
        data.put("ad_sort", "0");
        data.put("start_time", time + "");
        data.put("end_time", time + "");
        String ad_position = null;
        String ad_source = null;
        if (ad != null) {
            ad_position = "3";
            ad_source = "0";
            data.put("ad_id", ad.id + "");
            data.put("ad_url", ad.link);
        }
        data.put("ad_position", ad_position);
        data.put("ad_source", ad_source);
        data.put("ad_type", "3");
        data.put("ad_size", "375*150");
        data.put("ad_action", "0");
        long start_time = ParseUtil.toLong((String) data.get("start_time"));
        long end_time = ParseUtil.toLong((String) data.get("end_time"));
        EventTracker.getInstance().trackEvent(context.getString(R.string.event_ad_data_analysis), start_time, end_time, data);
        LogUtil.debug("AdAnalysisManager", "postExposureTopicDetailAd-->" + data);

    }

    /**
     * 曝光广告话题推荐位
     *
     * @param context
     * @param ad      广告信息
     * @param flag    广告类型，只统计 1、6、11
     * @param type    决定广告尺寸：1、2、3
     */
    public static void postExposureTopicAd(Context context, HotTopicAd ad, int flag, int type) {
        // Only flags 1, 6 and 11 are recorded; any other flag returns without sending anything.
        if (flag == 1 || flag == 6 || flag == 11) {
            long time = TimeTracker.currentTime();
            HashMap data = new HashMap();
            data.put("ad_sort", "0");
            data.put("start_time", time + "");
            data.put("end_time", time + "");
            String ad_position = null;
            String ad_source = null;
            if (ad != null) {
                ad_position = "1";
                ad_source = "0";
                data.put("ad_id", ad.id + "");
                data.put("ad_url", ad.link);
            }
            data.put("ad_position", ad_position);
            data.put("ad_source", ad_source);
            // Flag 1 maps to ad_type "4", flag 6 to "5" and flag 11 to "6"; the guard above
            // ensures that one of these cases matches.
            switch (flag) {
                case 1:
                    data.put("ad_type", "4");
                    break;
                case 6:
                    data.put("ad_type", "5");
                    break;
                case 11:
                    data.put("ad_type", "6");
                    break;
            }
            // Types 2 and 3 share the 100*74 size, type 1 gets 375*150, and any other type leaves
            // ad_size out of the map; for example, flag 6 with type 2 sends ad_type "5" and
            // ad_size "100*74".
            switch (type) {
                case 1:
                    data.put("ad_size", "375*150");
                    break;
                case 2:
                    data.put("ad_size", "100*74");
                    break;
                case 3:
                    data.put("ad_size", "100*74");
                    break;
            }
            data.put("ad_action", "0");
            long start_time = ParseUtil.toLong((String) data.get("start_time"));
            long end_time = ParseUtil.toLong((String) data.get("end_time"));
            EventTracker.getInstance().trackEvent(context.getString(R.string.event_ad_data_analysis), start_time, end_time, data);
            LogUtil.debug("AdAnalysisManager", "postExposureTopicAd-->" + data);
        }

    }
}
