/*
 * Parses the ad of a topic detail page, which is held in data.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 话题详情页的广告。
 */
public class TopicDetailAd extends BaseBean {
    public HotTopicAd data;
}
