/*
 * data pairs the needFlag check with the full class-and-baby record, a CheckinClassBean.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 宝宝资料是否需要完善：needFlag 为 1 时引导去填写，baby 是这个班级里的宝宝。
 */
public class CheckBabyInfoBean extends BaseBean {
    public Data data;

    public static class Data {
        public int needFlag;
        public CheckinClassBean baby;
    }
}
