/*
 * Carries one check-in of the current class to listeners that rebuild the board tabs from it.
 */
package com.ralvodor.bean.event;

import com.ralvodor.parseBean.ParentClassListParseBean;

/**
 * 当前班级所在幼儿园的签到（含它的板块标签），首页据此重建板块标签。
 */
public class SuperBrandPlateEvent {
    public ParentClassListParseBean.Checkin checkin;
}
