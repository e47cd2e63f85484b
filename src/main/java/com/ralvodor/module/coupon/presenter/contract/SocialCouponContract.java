package com.ralvodor.module.coupon.presenter.contract;

/**
 * 帖子页上的领券入口：一个帖子带有若干张可领取的优惠券，逐张领取。
 */
public interface SocialCouponContract {

    /**
     * 取帖子可领取的优惠券
     */
    void loadCoupons(String orderId);

    /**
     * 领取下一张优惠券（未登录时先去登录）
     */
    void receiveNextCoupon();

    /**
     * 还可以领取的张数
     */
    int getRemainingCount();

    /**
     * 打开领券中心
     */
    void openCouponCenter();

    /**
     * 打开刚领到的优惠券
     */
    void openSocialDetail();
}
