/*
 * Groups the discover page modules: tabs, a banner bar, entrances, hot topics and expert boards.
 * Only the modules that were requested are filled; the others stay null.
 */
package com.ralvodor.bean;

import com.ralvodor.bean.itembean.DiscoveryItemBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * 发现页的模块：顶部的页签（tab）、轮播广告（adbar）、入口（entrance）、热门话题（hotTopic）与专家版块（exltPlate），
 * 只带请求的那些模块。
 */
public class DiscoverV4Bean extends BaseBean {
    public List<TabBean> tab;
    /**
     * Reuses DiscoveryBannerBean's AdBarsEntity, so banners here take the same shape as on the
     * banner endpoint.
     */
    public DiscoveryBannerBean.AdBarsEntity adbar;
    public List<EntranceBean> entrance;
    public List<DiscoveryItemBean.HotTopicItem> hotTopic;
    public List<LeagueBean> exltPlate;

    /**
     * 页签：1001 热门，2001 版块，3001 社区。
     */
    public static class TabBean {
        /**
         * Ids are compared as numbers, such as 1001 for hot.
         */
        public int id;
        public String name;
    }

    /**
     * 入口：1001 习惯养成，其余打开 url。
     */
    public static class EntranceBean {
        /**
         * Only 1001 is handled specially; any other id falls back to opening url.
         */
        public int id;
        public String name;
        public String icon;
        public String url;
    }

    /**
     * 专家的版块。
     */
    public static class LeagueBean {
        public String nick;
        public String photo;
        public String title;
        public List<String> cover;
        public String exltPlateUrl;
    }
}
