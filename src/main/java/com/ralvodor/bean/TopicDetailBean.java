/*
 * Parses a topic's detail: the post with its content, its author, its board and its like and
 * delete state.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

/**
 * 话题详情。
 */
public class TopicDetailBean extends BaseBean {
    public Post post;

    public static class Post implements Serializable {
        public String post_id;
        public String title;
        public String content;
        public String thumbnail;//分享用的缩略图
        public int source;//内容来源，决定用哪种方式显示
        public String postDetail;//正文（网页）

        //作者
        public String memberid;
        public String nick;
        public String photo;
        public String mtype;
        public String medalName;
        public String medalColor;

        //版块
        public String plate_id;
        public String plate_name;
        public String plate_url;
        public int plateType;//5：不显示作者栏

        public int likeCount;
        public int isLike;//1：我已点赞
        public int replyLikeCount;//回复被点赞的总数
        public int candelete;//1：我可以删除

        /**
         * Only the value 1 counts as liked; 0 or any other value reads as not liked.
         */
        public boolean isLike() {
            return isLike == 1;
        }

        /**
         * Same rule as isLike: only candelete 1 allows deleting.
         */
        public boolean canDelete() {
            return candelete == 1;
        }
    }
}
