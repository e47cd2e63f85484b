/*
 * Detail reply for one audio or video story; data holds a serializable StoryDetail, which
 * RecommendVideoListBean also reuses for its list.
 */
package com.ralvodor.sharelibrary.bean.community;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

/**
 * 一个故事（音频或视频）的详情。
 */
public class StoryDetailBean extends BaseBean {
    public StoryDetail data;

    public static class StoryDetail implements Serializable {
        public int storyId;
        public String title;
        public String cover;//封面
        public String thumbnail;//分享用的缩略图
        public String shareUrl;
        public String audioUrl;//播放地址
        public int audioDuration;//时长（秒）
        public long mediaSize;//文件大小（字节）
        public int pvCount;//播放次数
        public int likeCount;
        public int isLike;//1：我已点赞

        /**
         * Reads the raw isLike flag; only 1 counts as liked, so 0 or an unset field gives false.
         */
        public boolean isLike() {
            return isLike == 1;
        }
    }
}
