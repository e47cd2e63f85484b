/*
 * A single comment under a story or video post, with its like state and a short debug string.
 */
package com.ralvodor.sharelibrary.bean.community;

import java.io.Serializable;

/**
 * 一条评论（故事、视频帖子下的回复）。
 */
public class PostReply implements Serializable {
    public int replyId;
    public String memberid;//评论人
    public String nick;
    public String photo;
    public String content;
    public String pic;//评论图片
    public long createdatetime;//秒
    public int likeCount;
    public int isLike;//1：我已点赞

    /**
     * True only when the raw flag is exactly 1; 0, 2 or any other value reads as not liked.
     */
    public boolean isLike() {
        return isLike == 1;
    }

    @Override
    public String toString() {
        return "PostReply{replyId=" + replyId + ", nick='" + nick + "', content='" + content + "'}";
    }
}
