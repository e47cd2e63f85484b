/*
 * Sends coupon detail requests and hands the response to the callback passed with each call: one
 * request by coupon_id, one fetching package data by package_id. The constructor keeps nothing
 * from its argument, so instances carry no state.
 */
package com.ralvodor.module.coupon.api;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.module.coupon.presenter.CouponDetailPresenter;

public class CouponDetailRequest {

    public CouponDetailRequest(CouponDetailPresenter couponDetailPresenter) {
    }

    /**
     * 获取优惠券详情的请求
     * @param couponId 优惠券的id
     * @param callback 回调
     */
    public void getCouponDetail(String couponId,HttpCallback callback){
        RequestParams requestParams = new RequestParams();
        requestParams.put("coupon_id", couponId);
        HttpManager.getInstance().request(R.string.api_parent_coupon_getUserCouponDetail, requestParams,callback);
    }

    /**
     * 获取优惠券母子详情数据
     * @param userCouponId 优惠券的id
     * @param callback  回调
     */
    public void getCouponPackage(String userCouponId,HttpCallback callback){
        RequestParams requestParams = new RequestParams();
        requestParams.put("package_id", userCouponId);
        HttpManager.getInstance().request(R.string.api_parent_coupon_getCouponPackage, requestParams,callback);
    }
}
