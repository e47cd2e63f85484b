/*
 * Holds the user's expired coupons, each with its coupon and package ids, issuer, note and end
 * time.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 我的已过期优惠券
 */
public class ExpiredCouponBean extends BaseBean {
    public ArrayList<CouponBean> data;

    public static class CouponBean implements Serializable {
        public int couponId;
        public int packageId;
        public String couponName;
        public String couponProviderIcon;
        public String couponProviderName;
        public String remark;
        /**
         * Epoch milliseconds, the same unit CourseCouponBean uses for its times.
         */
        public long effectiveEndTime;//到期时间（毫秒）
    }
}
