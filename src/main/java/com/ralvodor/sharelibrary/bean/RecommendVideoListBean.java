/*
 * Reply whose data field lists recommended stories, reusing the StoryDetail type of
 * StoryDetailBean.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.community.StoryDetailBean;

import java.util.ArrayList;

/**
 * 推荐的视频故事。
 */
public class RecommendVideoListBean extends BaseBean {
    public ArrayList<StoryDetailBean.StoryDetail> data;
}
