/*
 * Carries a class-timeline reply from the quick-reply page back to the page that opened it. The
 * target is fixed at construction, and the content, image address and size are filled in
 * afterwards through chained setters.
 */
package com.ralvodor.timeline.bean;

import java.io.Serializable;

/**
 * 回复班级动态的请求：回复谁（动态与被回复的回复），以及快捷回复页填好的内容，
 * 由快捷回复页通过事件交回给打开它的页面去发送。
 */
public class TimelineReplyBean implements Serializable {
    private String timelineid;
    private String replyid;//被回复的回复，"0" 为回复动态本身
    private String content;
    private String vpic;//已上传的图片地址
    private String size;//图片尺寸 "宽x高"

    /**
     * Only the targets are set here; content, vpic and size stay null until their setters run, and
     * each setter returns this so the calls can chain.
     */
    public TimelineReplyBean(String timelineid, String replyid) {
        this.timelineid = timelineid;
        this.replyid = replyid;
    }

    public String getTimelineid() {
        return timelineid;
    }

    public String getReplyid() {
        return replyid;
    }

    public String getContent() {
        return content;
    }

    public TimelineReplyBean setContent(String content) {
        this.content = content;
        return this;
    }

    public String getVpic() {
        return vpic;
    }

    public TimelineReplyBean setVpic(String vpic) {
        this.vpic = vpic;
        return this;
    }

    public String getSize() {
        return size;
    }

    public TimelineReplyBean setSize(String size) {
        this.size = size;
        return this;
    }
}
