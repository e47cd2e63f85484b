package com.ralvodor.v3.classlife.reply;

import android.content.Context;

import com.ralvodor.bean.ClassChatItemDataBean;

/**
 * What a tap on a reply under a class post does: the reply's text, the replier's name, the quoted
 * member's name. (Not the request callback of the same simple name in sharelibrary.base.)
 */
public interface ReplyCallback {

    void onReplyClicked(int position, Context context, String checkinid, String timelineid,
                        ClassChatItemDataBean.ReplyData replyData, ClassChatItemDataBean classChatItem);

    void openChatWithQuoted(Context context, String checkinid, String timelineid, ClassChatItemDataBean.ReplyData replyData);

    void openChatWithMember(Context context, String checkinid, String timelineid, ClassChatItemDataBean.ReplyData replyData);
}
