/*
 * Carries one new topic reply, set through setReply, to whoever listens for this event.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.TopicReplyListParseBean;

/**
 * 事件：话题有了一条新回复。
 */
public class PostReplyEventBus {
    private TopicReplyListParseBean.Reply reply;

    public TopicReplyListParseBean.Reply getReply() {
        return reply;
    }

    public void setReply(TopicReplyListParseBean.Reply reply) {
        this.reply = reply;
    }
}
