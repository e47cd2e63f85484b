/*
 * Sends two coupon requests whose results go straight to the caller's HttpCallback. One fetches
 * the coupons the user has received for a post, sent as post_id; the other receives a coupon whose
 * id goes under package_id. Both call setHandleError(false), and the class holds no state.
 */
package com.ralvodor.module.coupon.api;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;

public class CouponReceiveRequest {

    /**
     * 获取用户已经领取的优惠券
     * @param postId   帖子id
     * @param callback 回调
     */
    public void listReceivedCoupons(String postId,HttpCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.setHandleError(false);
        requestParams.put("post_id",postId);
        HttpManager.getInstance().request(R.string.api_parent_coupon_listUserReceivedCoupons, requestParams,callback);
    }

    /**
     *  领取优惠券
     * @param couponId 优惠券的id
     */
    public void receiveCoupon(String couponId,HttpCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("package_id",couponId);
        requestParams.setHandleError(false);
        HttpManager.getInstance().request(R.string.api_parent_coupon_receiveCoupon, requestParams,callback);
    }
}
