/*
 * Requests the user's coupon data: exchanging a cdkey, a paged cdkey member list, and the
 * unexpired and expired coupon lists. Every method builds fresh RequestParams and sends them to
 * HttpManager under an api string resource id. For the two list calls that id comes back as
 * action. CouponListCallback uses it to parse the JSON into UnExpiredCouponBean or
 * ExpiredCouponBean and to report success or failure to the CouponListView given to the
 * constructor.
 */
package com.ralvodor.module.coupon.api;

import com.ralvodor.R;
import com.ralvodor.bean.ExpiredCouponBean;
import com.ralvodor.bean.UnExpiredCouponBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.module.coupon.presenter.callback.CouponListView;

/**
 * The two cdkey calls go through request with the caller's callback. The two coupon list
 * calls go through request with a shared callback that routes results to the view.
 */
public class CouponListRequest {

    private CouponListView view;
    private HttpCallback2 httpCallback = new CouponListCallback();

    public CouponListRequest(CouponListView view){
        this.view = view;
    }

    /**
     * 兑换优惠券的请求
     * @param cdkey    优惠券的code
     * @param callback 回调
     */
    public void exchangeCdkey(String cdkey,HttpCallback callback) {
        // Only the code is set; the loading display and error handling are left at the
        // RequestParams defaults, unlike the other three calls.
        RequestParams requestParams = new RequestParams();
        requestParams.put("cdkey", cdkey);
        HttpManager.getInstance().request(R.string.api_cdkey_exchange, requestParams,callback);
    }

    /**
     * 请求微课优惠券列表
     * @param showLoading  是否显示loading
     * @param pageNo       页码
     * @param callback     回调
     */
    public void loadCdkeyMemberList(boolean showLoading, int pageNo,HttpCallback callback) {
        RequestParams requestParams = new RequestParams();
        requestParams.setShowLoading(showLoading);
        requestParams.setHandleError(false);
        // The page goes under the key pageNo, and no page size is sent.
        requestParams.put("pageNo",pageNo);
        HttpManager.getInstance().request(R.string.api_cdkey_member_list, requestParams,callback);
    }


    /**
     * 获取未被使用且在有效期内的优惠券
     * @param showLoading  是否显示loading
     */
    public void loadUnexpiredCoupons(boolean showLoading) {
        RequestParams requestParams = new RequestParams();
        requestParams.setShowLoading(showLoading);
        requestParams.setHandleError(false);
        // Neither list call sends a page number, so each answer is handled as one complete list.
        HttpManager.getInstance().request(R.string.api_parent_coupon_getUnexpiredUserCoupons, requestParams, httpCallback);
    }

    /**
     * 获取过期的优惠券
     * @param showLoading  是否显示loading
     */
    public void loadExpiredCoupons(boolean showLoading) {
        RequestParams requestParams = new RequestParams();
        requestParams.setShowLoading(showLoading);
        requestParams.setHandleError(false);
        HttpManager.getInstance().request(R.string.api_parent_coupon_getExpiredUserCoupons, requestParams, httpCallback);
    }

    private class CouponListCallback extends HttpCallback2{

        @Override
        public void onSuccess(int action, String result) {
            // A result is parsed and delivered only for the two list actions; any other action is
            // ignored.
            switch (action){
                case R.string.api_parent_coupon_getUnexpiredUserCoupons:
                    UnExpiredCouponBean unExpiredCouponBean = JsonUtil.fromJson(result, UnExpiredCouponBean.class);
                    view.onUnExpiredLoaded(unExpiredCouponBean);
                    break;
                case R.string.api_parent_coupon_getExpiredUserCoupons:
                    ExpiredCouponBean expiredCouponBean = JsonUtil.fromJson(result, ExpiredCouponBean.class);
                    view.onExpiredLoaded(expiredCouponBean);
                    break;
            }
        }

        @Override
        public void onFailure(int action, Throwable throwable) {
            switch (action){
                case R.string.api_parent_coupon_getUnexpiredUserCoupons:
                    view.onUnExpiredLoadFailed();
                    break;
                case R.string.api_parent_coupon_getExpiredUserCoupons:
                    view.onExpiredLoadFailed();
                    break;
            }
        }
    }
}
