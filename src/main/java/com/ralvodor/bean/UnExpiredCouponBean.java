/*
 * Parses the user's coupons that have not expired, each with its ids, name, provider, remark and
 * end time.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的未过期优惠券。errcode 10 表示未登录。
 */
public class UnExpiredCouponBean extends BaseBean {
    public ArrayList<CouponBean> data;

    public static class CouponBean implements Serializable {
        public int couponId;
        public int packageId;
        public String couponName;
        public String couponProviderIcon;
        public String couponProviderName;
        public String remark;
        /**
         * Milliseconds, so it compares directly with System.currentTimeMillis().
         */
        public long effectiveEndTime;//到期时间（毫秒）
    }
}
