/*
 * Holds the like or unlike answer: the post's refreshed like list, reusing the timeline item's
 * like record.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

/**
 * 点赞或取消赞的结果：该动态最新的点赞列表。
 */
public class TimelineLikeParseBean extends BaseBean {
    public ArrayList<ClassChatItemDataBean.LikeData> list;
}
