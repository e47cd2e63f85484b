/*
 * Holds the course coupons obtained by redeeming a code, with display text, the course page URL,
 * times and validity state.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 兑换码兑换到的课程券
 */
public class CourseCouponBean extends BaseBean {
    public ArrayList<CourseCoupon> data;

    public static class CourseCoupon implements Serializable {
        public String title;
        public String subtitle;
        public String tailText;
        public String photo;
        public String url;//课程页面
        /**
         * Both times are epoch milliseconds, so they can be used directly with Date or
         * System.currentTimeMillis.
         */
        public long exchangeTime;//兑换时间（毫秒）
        public long endTime;//到期时间（毫秒）
        public int effectState;//2：已过期
    }
}
