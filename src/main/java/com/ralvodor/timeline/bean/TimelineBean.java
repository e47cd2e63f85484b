package com.ralvodor.timeline.bean;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.parseBean.PayNoticeParseBean;

/**
 * A row of the home timeline: a class timeline row (ClassLifeBean) shown by the home list's own
 * holders. Its view type is the one set, or else the class row's type moved to the home list's
 * order of holders (TimelineListPresenter.start).
 */
public class TimelineBean extends ClassLifeBean {

    /** Class timeline view type (ClassLifeBean) to home timeline view type, by index. */
    private static final int[] HOME_TYPES = {0, 4, 9, 7, 8, 2, 1, 1, 1, 1, 14, 15, 3, 5, 10, 12};

    private int viewType = -1;
    public PayNoticeParseBean.PayNoticeData payNoticeData;

    public TimelineBean() {
    }

    /** A pinned item (shown by the top-items holder). */
    public TimelineBean(ClassChatListBean top, CheckinClassBean user) {
        super(null, user);
        topItemBean = top;
    }

    /** The same row of the class timeline. */
    public TimelineBean(ClassLifeBean row) {
        super(row.chatListBean, row.user);
        vpics = row.vpics;
        likeList = row.likeList;
        topItemBean = row.topItemBean;
        reply = row.reply;
        joins = row.joins;
        payData = row.payData;
        column = row.column;
        isButtonItem = row.isButtonItem;
        hasVideoStart = row.hasVideoStart;
        isCornerBottom = row.isCornerBottom;
        isCornerTop = row.isCornerTop;
        childPos = row.childPos;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    @Override
    public int getItemViewType(int position) {
        if (viewType >= 0) {
            return viewType;
        }
        int type = super.getItemViewType(position);
        return type >= 0 && type < HOME_TYPES.length ? HOME_TYPES[type] : -1;
    }
}
