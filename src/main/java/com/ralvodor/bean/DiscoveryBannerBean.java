/*
 * Holds the discover page's top banner bar: its ads plus one shared image size for all of them.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发现页顶部的 banner 广告。
 */
public class DiscoveryBannerBean extends BaseBean {
    public AdBarsEntity adBars;

    public static class AdBarsEntity implements Serializable {
        public ArrayList<AdEntity> ads;
        /**
         * One width and height apply to every ad in ads, so a view can set its aspect ratio once.
         */
        public int width;//广告图的宽高
        public int height;

        /**
         * 一条 banner 广告；isWlkAd 为第三方广告，没有自己的 id。
         */
        public static class AdEntity implements Serializable {
            public int id;
            public String url;//点击打开的地址
            public boolean isWlkAd;
            public String pic;
            /**
             * Only used when isWlkAd is true, since those ads have no id of their own.
             */
            public List<String> cm;//第三方广告的点击上报地址
        }
    }
}
