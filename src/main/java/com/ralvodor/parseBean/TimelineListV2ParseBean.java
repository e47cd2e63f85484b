/*
 * Holds one page of a class timeline: the user's check-in roles, the pending-review count and the
 * posts themselves.
 */
package com.ralvodor.parseBean;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

/**
 * 一个班级的动态列表（一页）。checkin 的第一项是当前用户在该班级的身份。
 */
public class TimelineListV2ParseBean extends BaseBean {
    public ArrayList<CheckinClassBean> checkin;
    public int count_review;//待审核总计
    public ArrayList<ClassChatListBean> main;
}
