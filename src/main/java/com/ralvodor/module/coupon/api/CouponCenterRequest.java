/*
 * Builds the two coupon center requests, the paged list and receiving one coupon, and sends both
 * through HttpManager with the same CouponCenterCallback. HttpManager passes the api string
 * resource back as action. The callback switches on it to parse the JSON into CouponCenterBean or
 * GetCouponBean and call the matching CouponCenterContract method, or that method's failure
 * counterpart.
 */
package com.ralvodor.module.coupon.api;

import com.ralvodor.R;
import com.ralvodor.bean.CouponCenterBean;
import com.ralvodor.bean.GetCouponBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.module.coupon.presenter.callback.CouponCenterContract;

public class CouponCenterRequest {

    private CouponCenterContract view;
    /**
     * One callback instance serves both requests, and which one answered is known only from
     * action, so a new request needs its own case in onSuccess and onFailure.
     */
    private HttpCallback2 httpCallback = new CouponCenterCallback();

    public CouponCenterRequest(CouponCenterContract view){
        this.view = view;
    }

    /**
     * 获取优惠券中心的列表
     * @param showLoading   是否显示加载状态
     * @param pageNo        页码
     * @param pageSize      每页条数
     */
    public void loadCouponCenter(boolean showLoading, int pageNo, int pageSize){
        RequestParams requestParams = new RequestParams();
        requestParams.setShowLoading(showLoading);
        requestParams.put("page", pageNo);
        requestParams.put("pageSize", pageSize);
        requestParams.setHandleError(false);
        HttpManager.getInstance().request(R.string.api_parent_coupon_getExternalCoupons,requestParams,httpCallback);
    }

    /**
     * 领取优惠券
     * @param couponId 优惠券的id
     */
    public void receiveCoupon(int couponId){
        RequestParams requestParams = new RequestParams();
        requestParams.setShowLoading(false);
        // The coupon id is sent under the key package_id.
        requestParams.put("package_id", couponId);
        requestParams.setHandleError(false);
        HttpManager.getInstance().request(R.string.api_parent_coupon_receiveCoupon,requestParams,httpCallback);
    }


    private class CouponCenterCallback extends HttpCallback2{

        @Override
        public void onSuccess(int action, String result) {
            // An action with no case here is ignored.
            switch (action){
                case R.string.api_parent_coupon_getExternalCoupons:
                    CouponCenterBean couponCenterBean = JsonUtil.fromJson(result,CouponCenterBean.class);
                    view.showCouponList(couponCenterBean);
                    break;
                case R.string.api_parent_coupon_receiveCoupon:
                    GetCouponBean getCouponBean = JsonUtil.fromJson(result,GetCouponBean.class);
                    view.onCouponReceived(getCouponBean);
                    break;
            }
        }

        @Override
        public void onFailure(int action, Throwable throwable) {
            switch (action){
                case R.string.api_parent_coupon_getExternalCoupons:
                    view.onNetworkError();
                    break;
                case R.string.api_parent_coupon_receiveCoupon:
                    view.onCouponReceiveFailed();
                    break;
            }
        }
    }
}
