/*
 * Holds the audio-story record type; the outer class adds no fields to BaseBean, so only the
 * nested serializable MusicStory carries data.
 */
package com.ralvodor.sharelibrary.bean.community;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

/**
 * 微课堂的音频故事。
 */
public class MusicStoryBean extends BaseBean {

    public static class MusicStory implements Serializable {
        public int storyId;
        public String title;
        public String cover;
        public String shareUrl;
        public int columnType;//栏目类型
        public int isLike;
        public int likeCount;
    }
}
