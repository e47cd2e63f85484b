/*
 * Receives the outcome of loading the user's coupons: the unexpired and the expired lists each
 * have one callback for a loaded result and one for a failed load.
 */
package com.ralvodor.module.coupon.presenter.callback;

import com.ralvodor.bean.ExpiredCouponBean;
import com.ralvodor.bean.UnExpiredCouponBean;

/**
 * 我的优惠券列表请求的结果回调
 */
public interface CouponListView {

    /**
     * 未过期优惠券取回（bean 可能为 null：返回内容无法解析）
     */
    void onUnExpiredLoaded(UnExpiredCouponBean bean);

    void onUnExpiredLoadFailed();

    /**
     * 已过期优惠券取回（bean 可能为 null）
     */
    void onExpiredLoaded(ExpiredCouponBean bean);

    void onExpiredLoadFailed();
}
