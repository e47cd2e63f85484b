package com.ralvodor.v3.classlife.base;

import android.content.Context;

import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.module.classlife.ClassChatItemHolder;
import com.ralvodor.module.classlife.ClassReplyHolder;

/**
 * The taps the class timeline rows (holders) hand to their presenter.
 */
public interface BaseActionListener {

    /** The "more" button of a row (report, delete ...). */
    void onMoreClick(ClassChatItemHolder holder, ClassChatItemDataBean data, int position);

    /** Delete was picked on one of the user's own replies. */
    void onDeleteReply(ClassReplyHolder holder, int position, String checkinid, String replyid,
                       ClassChatItemDataBean.ReplyData reply, ClassChatItemDataBean data);

    /** A feed ad row. */
    void onAdClick(Context context, ClassLifeBean bean);

    /** The close button of a feed ad row (the holder removes the row itself). */
    void onCloseAdClick(Context context, ClassLifeBean bean);
}
