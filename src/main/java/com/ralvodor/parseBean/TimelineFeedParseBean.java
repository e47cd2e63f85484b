/*
 * Holds one class's feed page: the check-in, pinned posts (top), regular posts (main), and extras
 * such as habit, review, live and audio data. listMainInClass flattens each main post into display
 * rows: a header row, picture rows, then either grouped habit-join rows or a button row followed
 * by like and reply rows. addTopList puts up to five pinned rows, plus an optional "more" row, at
 * the head of an existing row list and replaces the previous pinned rows. getLastTime gives the
 * creation time to use as the cursor when loading more.
 */
package com.ralvodor.parseBean;

import android.content.Context;

import com.ralvodor.R;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatItemHabitJoin;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.bean.PostInfoBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.bean.community.MusicStoryBean;
import com.ralvodor.sharelibrary.bean.live.LiveProgrammeBean;
import com.ralvodor.util.FastClickUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 班级列表 -- 具体班级的信息
 **/
public class TimelineFeedParseBean extends BaseBean {
    public CheckinClassBean checkin;
    public int moretop;//1：显示更多置顶
    public ArrayList<ClassChatListBean> top;
    public ArrayList<ClassChatListBean> main;

    /**
     * 打卡记录
     */
    public int habitcount;
    public String camera;
    public int count_review;// 待审核总计
    public String habit;// 待审核打卡
    public String card;// 待审核打卡宝宝 昵称+终点title
    public String checkinid;
    public String ckUrl;
    /***
     * 展示直播按钮
     * 0：不显示，1：显示
     */
    public int isDisplay = 0;
    /***
     * 直播节目 下次节目
     */
    public LiveProgrammeBean programme;
    /***
     * 直播结束跳转到节目列表 地址
     */
    public String programmeListPageUrl;
    /**
     * 微课堂外链
     */
    public String watchurl;
    /***
     * 微课堂 音频 列表
     */
    public List<MusicStoryBean.MusicStory> story;

    /**
     * 封装数据
     */
    public List<ClassLifeBean> listMainInClass(Context activity, CheckinClassBean checkinBean) {
        // The result keeps the order of main, and each post's child rows follow directly after its
        // header row.
        List<ClassLifeBean> result = new ArrayList<>();
        int mainSize = main == null ? 0 : main.size();
        for (int i = 0; i < mainSize; i++) {
            ClassChatListBean bean = main.get(i);
            //item
            result.add(new ClassLifeBean(bean, checkinBean));
            //image
            mapImageItem(result, bean, checkinBean);
            //习惯打卡
            if (bean.hasHabitJoins()) {//打卡记录
                ClassLifeBean childBean = null;

                // A new row starts at every seventh join: 16 joins give rows holding 7, 7 and 2
                // joins with childPos 0, 7 and 14. Because pos 0 always creates a row, childBean
                // is set before the first add.
                int habitSize = bean.data.ext.task.joins.size();
                for (int pos = 0; pos < habitSize; pos++) {
                    ClassChatItemHabitJoin item = bean.data.ext.task.joins.get(pos);
                    if (pos % 7 == 0) {//每7个item一组
                        childBean = new ClassLifeBean(bean, checkinBean);
                        childBean.joins = new ArrayList<ClassChatItemHabitJoin>();
                        result.add(childBean);
                        childBean.childPos = pos;
                    }
                    if (childBean != null) {
                        childBean.joins.add(item);
                    }
                }
            } else if (bean.hasLikeButtons()) {
                ClassLifeBean childBean = new ClassLifeBean(bean, checkinBean);
                childBean.isButtonItem = true;
                result.add(childBean);
                mapReplyItems(result, bean, checkinBean);
            }
            //签到打卡打点
            if (bean.isAttendanceItem()) {
                // The event is recorded once for each attendance post every time this list is
                // built, including rebuilds.
                EventTracker.trackEvent(activity, R.string.event_feed_attendance_load);
            }
        }
        return result;
    }

    /**
     * 封装图片的 item bean
     */
    private void mapImageItem(List<ClassLifeBean> childBeans, ClassChatListBean parentBean, CheckinClassBean user) {
        // Posts that use link content get no picture rows.
        if (parentBean == null || (parentBean.data != null && parentBean.data.useLinkContent())) {
            return;
        }
        //图文消息，需要将post_info里的名称赋值到pics里面
        if (parentBean.isPostItem()) {

            PostInfoBean info = parentBean.data.post_info;
            ClassChatItemDataBean data = parentBean.data;
            if (!FastClickUtil.isEmpty(info.thumbnail) && FastClickUtil.isEmpty(data.vpics)) {
                data.vpics.addAll(info.thumbnail);
            }
        }

        // Column choice: feed or post items use 1 column for a single picture, otherwise 3; video
        // items use 4 when there are pictures and 1 when there are none; any other item uses 1 for
        // one picture, 3 for nine and 4 otherwise.
        int picSize = parentBean.getPicSize();   //  图片数量
        int countPerLine = 4;//每行多个数量
        ClassLifeBean childBean = null;
        if (parentBean.isFeed() || parentBean.isPostItem()) {
            countPerLine = picSize != 1 ? 3 : 1;
        } else if (parentBean.hasVideo()) {
            // The video row comes first, and at the start it contains only the video thumbnail.
            childBean = new ClassLifeBean(parentBean, user);
            childBean.hasVideoStart = true;
            childBean.vpics = new ArrayList<String>();
            childBean.vpics.add(parentBean.data.video_thum);
            if (picSize == 0) {//没有图片的时候
                childBean.column = 1;
            }
            childBeans.add(childBean);

            if (picSize != 0) {
                countPerLine = 4;
            } else {
                countPerLine = 1;
            }
        } else if (picSize == 1) {
            countPerLine = 1;
        } else if (picSize == 9) {
            countPerLine = 3;
        }
        if (picSize > 0) {//有图片信息
            for (int pos = 0; pos < picSize; pos++) {
                String item = parentBean.data.vpics.get(pos);
                // Here a new row starts when (pos + 1) is a multiple of countPerLine, so pictures
                // 0 to 2 join the video row to make 4 tiles. With 5 pictures, the rows are video
                // plus 0, 1, 2, then 3 and 4.
                if (parentBean.hasVideo()) {//只有视频的时候加入到第一排的最后一个
                    if ((pos + 1) % countPerLine == 0) {
                        childBean = new ClassLifeBean(parentBean, user);
                        childBean.vpics = new ArrayList<String>();
                        childBean.childPos = pos;
                        childBeans.add(childBean);
                    }
                } else {//一般的图片
                    // With 5 plain pictures and 4 columns, rows start at pos 0 and pos 4, holding
                    // 4 pictures and 1 picture.
                    if (pos % countPerLine == 0) {
                        childBean = new ClassLifeBean(parentBean, user);
                        childBean.vpics = new ArrayList<String>();
                        childBean.childPos = pos;
                        childBeans.add(childBean);
                    }
                }
                if (childBean != null) {
                    childBean.vpics.add(item);
                    // Column is set again on every add, so a video row that gets pictures ends
                    // with countPerLine instead of 1.
                    childBean.column = countPerLine;
                }
            }
        }
    }

    /**
     * 封装button like reply 为一个 bean
     */
    private void mapReplyItems(List<ClassLifeBean> childBeans, ClassChatListBean data, CheckinClassBean user) {
        // Adds a top-corner row, one row for all likes, one row per reply and a bottom-corner row;
        // with likes and two replies that makes five rows, and with neither it adds nothing.
        boolean hasLikes = data.hasLikes();//是否有点赞
        boolean hasReply = data.hasReply();//是否有回复
        if (hasLikes || hasReply) {
            // Built without the check-in; only reply rows get user set.
            ClassLifeBean likebean = new ClassLifeBean(data);
            likebean.isCornerTop = true;
            childBeans.add(likebean);
        }
        if (hasLikes) {
            ClassLifeBean likebean = new ClassLifeBean(data);
            likebean.likeList = data.data.like;
            childBeans.add(likebean);
        }
        if (hasReply) {//回复信息
            int repSize = data.data.reply_data.size();
            for (int pos = 0; pos < repSize; pos++) {
                ClassChatItemDataBean.ReplyData item = data.data.reply_data.get(pos);
                ClassLifeBean childBean = new ClassLifeBean(data);
                childBean.user = user;
                childBean.reply = item;
                childBean.childPos = pos;
                childBeans.add(childBean);
            }
        }
        if (hasLikes || hasReply) {
            ClassLifeBean lastbean = new ClassLifeBean(data);
            lastbean.isCornerBottom = true;
            childBeans.add(lastbean);
        }
    }

    /**
     * 下拉刷新数据的时候取得 lasttime
     */
    public String getLastTime(int position) {
        // Stays "0" when main is null or empty.
        String createTime = "0";
        if (main == null || main.isEmpty()) {
        } else {
            createTime = main.get(main.size() - 1).createdatetime;
        }
        // When that value is "0", position is above 1 and main holds index position - 2, that item
        // is used instead. Example: position 3 reads main.get(1).
        if ("0".equals(createTime) && (position > 1) && main != null && main.size() > position - 2) {//针对0的特殊处理
            ClassChatListBean bean = main.get((position - 1) - 1);
            if (bean != null) {
                createTime = bean.createdatetime;
            }
        }
        return createTime;
    }

    /**
     * 添加置顶item - bean
     */
    public void addTopList(List<ClassLifeBean> listitem, List<ClassLifeBean> topitem) {
        // Drops the pinned rows added before (removeAll on topitem), then rebuilds them. The
        // caller must pass the same topitem list each time; a null topitem means the old rows
        // cannot be found and the new list is never seen by the caller. When top is null, nothing
        // changes.
        if (listitem == null) {
            return;
        }
        if (topitem == null) {
            topitem = new ArrayList<ClassLifeBean>();
        }
        if (top != null) {//置顶信息
            listitem.removeAll(topitem);//移除之前的置顶项
            topitem.clear();
            int topSize = top.size();
            if (topSize > 5) {
                topSize = 5;//超出5，就取前5个
            }
            for (int i = 0; i < topSize; i++) {
                ClassChatListBean item = top.get(i);
                ClassLifeBean classlifebean = new ClassLifeBean();
                classlifebean.topItemBean = item;
                classlifebean.childPos = i;
                topitem.add(classlifebean);
            }
            // A "more" row is added when the server sets moretop to 1 or when the capped count
            // reaches five; 7 pinned posts give 5 rows plus the "more" row.
            if (moretop == 1 || topSize == 5) {//更多置顶的内容
                ClassLifeBean classlifebean = new ClassLifeBean();
                classlifebean.topItemBean = new ClassChatListBean(1);//更多的头部展示
                topitem.add(classlifebean);
            }
            // Inserting at index 0 keeps the order of top above the regular rows.
            listitem.addAll(0, topitem);
        }
    }

    /***
     * 直播开关：
     * 0：不显示，1：显示
     */
    public boolean isDisplayLive() {
        // Any value other than exactly 1, including the default 0, hides the live button.
        return isDisplay == 1;
    }
}
