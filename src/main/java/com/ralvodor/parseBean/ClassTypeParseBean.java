package com.ralvodor.parseBean;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

/**
 * 按类型筛选的班级动态列表，内容与 TimelineListV2ParseBean 相同。
 */
public class ClassTypeParseBean extends BaseBean {
    public ArrayList<CheckinClassBean> checkin;
    public int count_review;
    public ArrayList<ClassChatListBean> main;

    public TimelineListV2ParseBean getV2Bean() {
        TimelineListV2ParseBean bean = new TimelineListV2ParseBean();
        bean.errcode = errcode;
        bean.errmsg = errmsg;
        bean.checkin = checkin;
        bean.count_review = count_review;
        bean.main = main;
        return bean;
    }
}
