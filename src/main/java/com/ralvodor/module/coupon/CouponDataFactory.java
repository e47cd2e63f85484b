/*
 * Builds coupon response beans filled with fixed sample values, taking only a name prefix as
 * input. Each builder creates an empty bean, sets errcode to 0, fills a fresh list in a counted
 * loop and returns it. The builders share no state, so they can be called in any order, and each
 * call returns new objects. Coupon names are the prefix plus the loop index, so prefix "Book"
 * gives "Book0", "Book1", and so on.
 */
package com.ralvodor.module.coupon;

import com.ralvodor.bean.CouponCenterBean;
import com.ralvodor.bean.ExpiredCouponBean;
import com.ralvodor.bean.GetCouponBean;
import com.ralvodor.bean.UnExpiredCouponBean;

import java.util.ArrayList;

/**
 * @desc 优惠券相关假数据
 */

public class CouponDataFactory {
    /**
     * 构建所有优惠券
     */
    public static CouponCenterBean buildCouponCenter(String couponName) {
        CouponCenterBean bean = new CouponCenterBean();
        bean.errcode = 0;
        bean.data = new ArrayList<>();

        // Makes twenty entries with packageId 0 to 19, equal to the loop index, so ids are unique
        // within one result but repeat across calls. With total 1000 and totalReceivedNum 900, the
        // center adapter computes 100 remaining for every entry.
        for (int i = 0; i < 20; i++) {
            CouponCenterBean.CouponBean coupon = new CouponCenterBean.CouponBean();
            coupon.couponName = couponName + i;
            coupon.packageId = i;
            coupon.couponProviderIcon = "http://www.uzzf.com/up/2016-4/20164301131367267.png";
            coupon.couponProviderName = "京东购物";
            coupon.remark = "仅限自营图书品类";
            coupon.total = 1000;
            coupon.totalReceivedNum = 900;
            // Only alreadyReceived is set among the state fields here; expired and userReceivedNum
            // are left as the bean creates them.
            coupon.alreadyReceived = false;
            bean.data.add(coupon);
        }
        return bean;
    }

    /**
     * Returns a bean with only errcode 0 set and no other payload filled in.
     */
    public static GetCouponBean buildGetCoupon(){
        GetCouponBean bean= new GetCouponBean();
        bean.errcode = 0;
        return bean;
    }

    /**
     * 构建未过期优惠券
     */
    public static UnExpiredCouponBean buildUnExpiredCoupons(String couponName) {
        UnExpiredCouponBean bean = new UnExpiredCouponBean();
        bean.errcode = 0;
        bean.data = new ArrayList<>();

        // Makes ten entries carrying only name, id, provider and remark; no counts or received
        // flags are set.
        for (int i = 0; i < 10; i++) {
            UnExpiredCouponBean.CouponBean coupon = new UnExpiredCouponBean.CouponBean();
            coupon.couponName = couponName + i;
            coupon.packageId = i;
            coupon.couponProviderIcon = "http://www.uzzf.com/up/2016-4/20164301131367267.png";
            coupon.couponProviderName = "京东购物";
            coupon.remark = "仅限自营图书品类";
            bean.data.add(coupon);
        }
        return bean;
    }

    /**
     * 构建已过期的优惠券
     */
    public static ExpiredCouponBean buildExpiredCoupons(String couponName) {
        ExpiredCouponBean bean = new ExpiredCouponBean();
        bean.errcode = 0;
        bean.data = new ArrayList<>();

        // Same ten-entry shape for expired coupons; effectiveEndTime and couponId, which the
        // expired-list adapter reads, are not set by this builder.
        for (int i = 0; i < 10; i++) {
            ExpiredCouponBean.CouponBean coupon = new ExpiredCouponBean.CouponBean();
            coupon.couponName = couponName + i;
            coupon.packageId = i;
            coupon.couponProviderIcon = "http://www.uzzf.com/up/2016-4/20164301131367267.png";
            coupon.couponProviderName = "京东购物";
            coupon.remark = "仅限自营图书品类";
            bean.data.add(coupon);
        }
        return bean;
    }
}
