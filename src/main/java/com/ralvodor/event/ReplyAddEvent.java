package com.ralvodor.event;

import com.ralvodor.bean.ClassChatItemDataBean;

/** A reply was added to a class timeline item. */
public class ReplyAddEvent {
    public final String timelineId;
    public final ClassChatItemDataBean.ReplyData reply;

    public ReplyAddEvent(String timelineId, ClassChatItemDataBean.ReplyData reply) {
        this.timelineId = timelineId;
        this.reply = reply;
    }
}
