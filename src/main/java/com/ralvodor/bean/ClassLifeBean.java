/*
 * Wraps a ClassChatListBean together with optional extras, such as image list, likes, user, top
 * item, reply, habit joins and payment data, plus layout flags for one row of a multi-type list.
 * getItemViewType picks the row type by testing these in a fixed priority order, and the first
 * match wins. Equality and the hash code depend only on chatListBean. ClassChatListBean does not
 * override equals, so two wrappers are equal only when they hold the same instance or both hold
 * null. removeFrom uses that equality to drop matching rows from a list.
 */
package com.ralvodor.bean;

import com.ralvodor.adapter.MultiItemType;
import com.ralvodor.parseBean.PayNoticeParseBean;
import com.ralvodor.util.FastClickUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 数据表达
 */
public class ClassLifeBean implements MultiItemType {

    public List<String> vpics;                                              //图片列表
    public ArrayList<ClassChatItemDataBean.LikeData> likeList;              //点赞列表

    public CheckinClassBean user;                                           //用户

    public ClassChatListBean topItemBean;                                   //消息顶部数据
    public ClassChatListBean chatListBean;                                  //消息数据
    public ClassChatItemDataBean.ReplyData reply;                           //消息回复数据
    public List<ClassChatItemHabitJoin> joins;                              //小习惯参与的人信息
    public PayNoticeParseBean.PayNoticeData payData;                        //付费结果数据

    /**
     * Only the values 3, 1 and 4 select their own view types; any other value falls through to
     * later checks.
     */
    public int column;
    public boolean isButtonItem;                                            //下部更多按钮条目
    public boolean hasVideoStart;                                           //是否有视频
    public boolean isCornerBottom;
    public boolean isCornerTop;

    /**
     * -1 means no child position has been recorded.
     */
    public int childPos = -1;                                               //子项长按,点击位置

    /**
     * Creates an empty chat bean so that chatListBean is non-null and getItemViewType does not
     * return -1 straight away.
     */
    public ClassLifeBean() {
        chatListBean = new ClassChatListBean();
    }

    public ClassLifeBean(ClassChatListBean chatListBean) {
        this.chatListBean = chatListBean;
    }

    public ClassLifeBean(ClassChatListBean chatListBean, CheckinClassBean user) {
        this.chatListBean = chatListBean;
        this.user = user;
    }

    
    // 是否展示时间轴列表中条目
    public boolean isTimelineItem() {
        // True for any chat entry whose data is present; it is the last and lowest-priority case
        // in getItemViewType.
        return chatListBean != null && chatListBean.data != null;
    }

    //建议反馈数据
    public boolean isFeedItem() {
        return chatListBean != null && chatListBean.isFeed();
    }

    //习惯参与人
    public boolean isHabitJoinItem() {
        // A non-null but empty joins list does not count.
        return joins != null && !joins.isEmpty();
    }

    //是否习惯列表
    public boolean isHabitItem() {
        return chatListBean != null && chatListBean.data != null && chatListBean.data.ext != null;
    }

    public String getTimelineId() {
        // Any null along chatListBean.data yields "", but a null timelineid itself is returned as
        // null.
        try {
            return chatListBean.data.timelineid;
        } catch (Exception e) {
        }
        return "";
    }

    public String getUserCheckinId() {
        // Returns user.checkinid unchanged, which may itself be null.
        return user != null ? user.checkinid : "";
    }

    @Override
    public String toString() {
        return "ClassLifeBean{" +
                "user=" + user +
                ", chatListBean=" + chatListBean +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClassLifeBean)) return false;

        ClassLifeBean that = (ClassLifeBean) o;

        // This delegates to ClassChatListBean.equals, which is identity, so rows wrapping
        // separately parsed copies of the same entry are not equal.
        return chatListBean != null ? chatListBean.equals(that.chatListBean) : that.chatListBean == null;

    }

    @Override
    public int hashCode() {
        // Kept consistent with equals by hashing only chatListBean.
        return chatListBean != null ? chatListBean.hashCode() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Stays -1 when chatListBean is null; the position argument is not used.
        int viewType = -1;
        if (chatListBean != null) {
            // Post items get type 15 only when vpics is empty by FastClickUtil.isEmpty; a post
            // with images falls through to the later checks.
            if (chatListBean != null && isPostItem() && FastClickUtil.isEmpty(vpics)) {
                viewType = 15;
            } else if (chatListBean != null && isAttendenceItem()) {
                viewType = 14;
            } else if (isCornerTop || isCornerBottom) {//corner item
                viewType = 13;
            } else if (likeList != null) {
                viewType = 12;
            } else if (payData != null) {
                viewType = 11;
            } else if (topItemBean != null) {
                viewType = 10;
            } else if (column == 3) {
                viewType = 9;
            } else if (column == 1) {
                // Example: column 1 with hasVideoStart true and no likeList, payData, topItemBean
                // or corner flags gives 7, and without video it gives 8. A non-null likeList would
                // give 12 first.
                viewType = hasVideoStart ? 7 : 8;
            } else if (column == 4) {
                viewType = 6;
            } else if (isButtonItem) {
                viewType = 5;
            } else if (isHabitJoinItem()) {
                viewType = 4;
            } else if (isHabitItem()) {
                viewType = 3;
            } else if (isFeedItem()) {
                viewType = 2;
            } else if (reply != null) {
                viewType = 1;
            } else if (isTimelineItem()) {
                viewType = 0;
            }
        }
        return viewType;
    }

    // 考勤数据 item
    public boolean isAttendenceItem() {
        // Keeps the existing spelling "Attendence" and delegates to
        // ClassChatListBean.isAttendanceItem.
        return chatListBean != null && chatListBean.isAttendanceItem();
    }

    public boolean isPostItem() {
        return chatListBean != null && chatListBean.isPostItem();
    }

    /**
     * 删除
     *
     * @param list 条目列表
     */
    public void removeFrom(List list) {
        // A null list is ignored.
        if (list == null) {
            return;
        }
        // Removal goes through the iterator so the list can shrink during the loop without a
        // ConcurrentModificationException. Every equal entry is removed, not just the first.
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (this.equals(next)) {
                it.remove();
            }
        }
    }

    /**
     * 是否为新版菜谱
     *
     * @return
     */
    public boolean isNewRecipe() {
        // Delegates to the type check (type 102) of the wrapped chat bean.
        return chatListBean != null && chatListBean.isNewRecipe();
    }
}
