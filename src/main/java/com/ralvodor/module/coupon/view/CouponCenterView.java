/*
 * Screen contract for the coupon center. It covers the loading and retry states, the list of
 * coupons on offer or an empty view, and the outcome of claiming a coupon, whether the claim was
 * answered or its request failed.
 */
package com.ralvodor.module.coupon.view;

import com.ralvodor.bean.CouponCenterBean;
import com.ralvodor.bean.GetCouponBean;

import java.util.List;

/**
 * 领券中心页面
 */
public interface CouponCenterView {

    void showLoadingView();

    void stopLoadingView();

    /**
     * 加载失败，显示重试
     */
    void setReTryView();

    void initListView();

    void refreshCouponListView(List<CouponCenterBean.CouponBean> list);

    void showEmptyView();

    /**
     * 领取优惠券有了结果（bean.errcode 说明是否领到）
     */
    void onGetCouponSucess(GetCouponBean bean);

    /**
     * 领取优惠券的请求失败
     */
    void onGetCouponFail();

    void showErrorToast(String msg);
}
