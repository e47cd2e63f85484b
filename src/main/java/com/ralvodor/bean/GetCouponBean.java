/*
 * Holds the result of claiming a coupon; the errcode values listed above tell the failure cases
 * apart.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

/**
 * 领取优惠券的结果。errcode 120000：已领完 120002：活动已结束 120003：已领过。
 */
public class GetCouponBean extends BaseBean {
    public Data data;

    public static class Data implements Serializable {
        public int packageId;
        public int couponId;//领到的优惠券id
        /**
         * When false, the claim button should switch to its claimed state.
         */
        public boolean canGetMore;//还能再领
    }
}
