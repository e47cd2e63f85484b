/*
 * Parses one page of hot topics on the discovery page; each item is either a topic with its board
 * and reply count or an ad slot.
 */
package com.ralvodor.bean.itembean;

import com.ralvodor.bean.HotTopicAd;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 发现页的热门话题，一页（errcode 10001：没有更多）。
 */
public class DiscoveryItemBean extends BaseBean {
    public List<HotTopicItem> data;

    /**
     * 一条热门话题；type 1 到 3 是广告位，内容在 ad 里。
     */
    public static class HotTopicItem implements Serializable {
        public int type;
        public HotTopicAd ad;
        public String post_id;
        public String plate_id;
        public String title;
        public String plate_name;
        public int replys;
    }
}
