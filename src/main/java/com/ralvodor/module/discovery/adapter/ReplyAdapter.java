package com.ralvodor.module.discovery.adapter;

import android.content.Context;

import com.ralvodor.parseBean.TopicReplyListParseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * All replies of a topic, loaded page by page (see {@link ReplyListAdapter}). Likes changed here
 * are also shown in the hot-replies list.
 */
public class ReplyAdapter extends ReplyListAdapter {

    private ReplyListAdapter hotListAdapter;

    public ReplyAdapter(Context context, List<TopicReplyListParseBean.Reply> replies) {
        super(context, replies != null ? replies : new ArrayList<TopicReplyListParseBean.Reply>());
    }

    public void setHotListAdapter(ReplyListAdapter hotListAdapter) {
        this.hotListAdapter = hotListAdapter;
    }

    @Override
    public void onLike(int position, String replyid) {
        super.onLike(position, replyid);
        if (hotListAdapter != null) {
            hotListAdapter.onLike(position, replyid);
        }
    }

    @Override
    public void onUnlike(int position, String replyid) {
        super.onUnlike(position, replyid);
        if (hotListAdapter != null) {
            hotListAdapter.onUnlike(position, replyid);
        }
    }
}
