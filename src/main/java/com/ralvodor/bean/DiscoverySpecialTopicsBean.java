/*
 * Holds the special topics on the discover page, each with an id, title and picture.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * 发现页的专题（baike）。
 */
public class DiscoverySpecialTopicsBean extends BaseBean {
    public List<BaikeBean> baike;

    public static class BaikeBean {
        public int topicid;
        public String title;
        public String photo;
    }
}
