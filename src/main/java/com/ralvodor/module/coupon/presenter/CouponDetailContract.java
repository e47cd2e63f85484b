/*
 * Actions of the coupon detail page, with a nested View interface for taps on the coupon's list of
 * external links.
 */
package com.ralvodor.module.coupon.presenter;

import com.ralvodor.parseBean.CouponDetailParseBean;

/**
 * 优惠券详情页面上的操作
 */
public interface CouponDetailContract {

    /**
     * 复制券码（和密码）
     */
    void copyCouponCode();

    /**
     * 打开合作方页面
     */
    void openPartnerUrl(String url);

    /**
     * 优惠券外部链接列表上的点击
     */
    interface View {
        void openLink(CouponDetailParseBean.CouponLinksBean bean);
    }
}
