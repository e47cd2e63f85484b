/*
 * Holds the coupon center's list of coupon packages, each with its issuer, usage note, claim
 * counts and claim state. Nested items are Serializable so they can be passed in Intents.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 领券中心的优惠券列表
 */
public class CouponCenterBean extends BaseBean {
    public ArrayList<CouponBean> data;

    public static class CouponBean implements Serializable {
        public int packageId;//优惠券包id
        public String couponName;
        public String couponProviderIcon;//商家图标
        public String couponProviderName;//商家名称
        public String remark;//使用说明
        public int total;//总数
        /**
         * Counts claims by everyone; compare it with total to tell whether any are left.
         */
        public int totalReceivedNum;//已被领取的数量
        public int userReceivedNum;//我领取的数量
        public ArrayList<Integer> receivedCouponIds;//我领到的优惠券id
        /**
         * Set per user, separately from expired; either one stops a further claim.
         */
        public boolean alreadyReceived;//我已领取，不能再领
        public boolean expired;//活动已结束
    }
}
