/*
 * Holds a list of daily stories from BaseBean, each with a double audio duration, long counts, ids
 * and start time, and string urls, intro and title; nothing is parcelable.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

public class DailyStoryListBean extends BaseBean {

    public List<StoryBean> data;

    public static class StoryBean {

        /**
         * A double, so fractional durations are kept.
         */
        public double audioDuration;
        public String audioUrl;
        public String cover;
        public long pvCount;
        public String shortIntro;
        public long startTime;
        public long storyId;
        public String title;
        public String thumbnail;
    }
}
