package com.ralvodor.module.coupon.presenter.callback;

import com.ralvodor.bean.CouponCenterBean;
import com.ralvodor.bean.GetCouponBean;

/**
 * 领券中心请求的结果回调
 */
public interface CouponCenterContract {

    /**
     * 优惠券列表取回（bean 可能为 null：返回内容无法解析）
     */
    void showCouponList(CouponCenterBean bean);

    /**
     * 优惠券列表的请求失败
     */
    void onNetworkError();

    /**
     * 领取优惠券有了结果（bean 可能为 null）
     */
    void onCouponReceived(GetCouponBean bean);

    /**
     * 领取优惠券的请求失败
     */
    void onCouponReceiveFailed();
}
