/*
 * Screen contract for the user's coupons. It covers the loading and retry states, switching
 * between the three lists, and refreshing each list with fetched data or null. It also reports a
 * redeemed exchange code, prompts the user to log in and shows error messages.
 */
package com.ralvodor.module.coupon.view;

import com.ralvodor.bean.CourseCouponBean;
import com.ralvodor.bean.ExpiredCouponBean;
import com.ralvodor.bean.UnExpiredCouponBean;

import java.util.List;

/**
 * 我的优惠券页面：未过期、已过期与课程兑换券三个列表。
 */
public interface CouponView {

    void showLoadingView();

    void stopLoadingView();

    /**
     * 加载失败，显示重试
     */
    void setReTryView();

    void initListView();

    /**
     * 切换到第 position 个列表
     */
    void onSelectPage(int position);

    /**
     * @param couponBeanList null 表示没有取到
     */
    void refreshUnExpiredCouponListView(List<UnExpiredCouponBean.CouponBean> couponBeanList);

    /**
     * @param couponBeanList null 表示没有取到
     */
    void refreshExpiredCouponListView(List<ExpiredCouponBean.CouponBean> couponBeanList);

    /**
     * @param courseCouponList null 表示没有取到
     */
    void refreshCourseCouponList(List<CourseCouponBean.CourseCoupon> courseCouponList);

    /**
     * 兑换码兑换成功
     */
    void onExchangeCouponSucess();

    /**
     * 未登录，提示登录
     */
    void showLoginTip();

    void showErrorToast(String errorMsg);
}
