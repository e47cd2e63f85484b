/*
 * Describes ad banner data: a list of BannerBean entries together with a width and a height at the
 * outer level. BannerBean implements Serializable, so single entries can be passed in a Bundle or
 * Intent extra. Each banner also has its own width and height.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 广告位信息实体类
 */
public class ParentBannersParseBean extends BaseBean {
    /**
     * May be null when the response carries no banners.
     */
    public List<BannerBean> banner;
    /**
     * Outer size, separate from the width and height stored on each BannerBean.
     */
    public int width;
    public int height;

    @Override
    public String toString() {
        // Only the banner list is printed; width and height are not included.
        return "ParentBannersParseBean{" +
                "banner=" + banner +
                '}';
    }

    public static class BannerBean implements Serializable {
        /**
         * 图片地址
         */
        public String cover;
        /**
         * url
         */
        public String url;
        public String title;
        /**
         * 图片宽度
         */
        public int width;
        /**
         * 图片高度
         */
        public int height;
        /**
         * 广告ID
         */
        public int ad_id;
        /**
         * 判断是否是微课堂广告
         */
        public boolean isWlkAd;
        /**
         * 广告监控
         */
        public List<String> cm;

        @Override
        public String toString() {
            return "BannerBean{" +
                    "cover='" + cover + '\'' +
                    ", url='" + url + '\'' +
                    ", title='" + title + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", ad_id=" + ad_id +
                    ", isWlkAd=" + isWlkAd +
                    ", cm=" + cm +
                    '}';
        }
    }

}
