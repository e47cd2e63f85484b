/*
 * Posting a comment's reply; data carries the new comment as a PostReply.
 */
package com.ralvodor.sharelibrary.bean.community;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 发表评论的结果：新的评论。
 */
public class PostReplyBean extends BaseBean {
    public PostReply data;
}
