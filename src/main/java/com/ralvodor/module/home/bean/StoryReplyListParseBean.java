/*
 * Holds ReplyBean, one story comment: the commenter's nick and photo, the text, the time, and its
 * like count and state.
 */
package com.ralvodor.module.home.bean;

/**
 * 故事的评论。
 */
public class StoryReplyListParseBean {

    public static class ReplyBean {
        public String nick;
        public String photo;
        public String content;
        public long createTime;
        public String likeCount;
        public int isLike;

        /**
         * The field and method share a name; a value of 1 means liked, and any other value means
         * not liked.
         */
        public boolean isLike() {
            return isLike == 1;
        }
    }
}
