/*
 * Presenter for the coupon center screen. It sends list loads and claim requests to a
 * CouponCenterRequest and turns that request's callbacks into calls on the attached
 * CouponCenterView. attachView must run before loadCoupons or receiveCoupon, because it builds the
 * request with this presenter as its callback target. The result callbacks do nothing when no view
 * is attached, and the remaining methods open the my-coupons or detail screens.
 */
package com.ralvodor.module.coupon.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.bean.CouponCenterBean;
import com.ralvodor.bean.GetCouponBean;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.module.coupon.activity.CouponDetailActivity;
import com.ralvodor.module.coupon.activity.MyCouponActivity;
import com.ralvodor.module.coupon.api.CouponCenterRequest;
import com.ralvodor.module.coupon.presenter.callback.CouponCenterContract;
import com.ralvodor.module.coupon.view.CouponCenterView;
import com.ralvodor.mvp_base.BasePresenter;
import com.ralvodor.util.EventTracker2;

/**
 * 领券中心Presenter
 *
 */
public class CouponCenterPresenter extends BasePresenter<CouponCenterView> implements CouponCenterContract {

        /**
         * Created in attachView and null until then, so any call through it needs the view
         * attached first.
         */
        private CouponCenterRequest couponModel;

    /**
     * 关联view层
     */
    @Override
    public void attachView(CouponCenterView iview) {
        super.attachView(iview);
        couponModel = new CouponCenterRequest(this);
    }

    /**
     * 加载优惠券列表
     */
    public void loadCoupons(boolean isPullToRefresh, int startIndex, int pageCount) {
        couponModel.loadCouponCenter(isPullToRefresh, startIndex, pageCount);
    }

    /**
     * 领取优惠券
     */
    public void receiveCoupon(Context context, int mCouponId) {
            // The claim result arrives later through onCouponReceived or onCouponReceiveFailed,
            // but the tracking event is logged at once, whatever the outcome.
            couponModel.receiveCoupon(mCouponId);
            EventTracker2.getInstance();
            EventTracker2.trackEvent(context,context.getString(R.string.event_coupon_centerReceive));
    }

    /**
     * 优惠券列表回调方法
     */
    @Override
    public void showCouponList(CouponCenterBean bean) {
        if (view != null) {
            // The loading indicator stops on every outcome. A null bean gets the retry view,
            // errcode 0 refreshes the list, and any other code shows the server's errmsg.
            view.stopLoadingView();
            if (bean == null) {
                view.setReTryView();
            } else if (bean.errcode == 0) {
                view.refreshCouponListView(bean.data);
            } else {
                view.showErrorToast(bean.errmsg);
            }
        }
    }

    /**
     * 优惠券列表  网络错误回调
     */
    @Override
    public void onNetworkError() {
        if (view != null) {
            view.stopLoadingView();
            view.setReTryView();
        }
    }

    /**
     * 领取优惠券成功回调
     */
    @Override
    public void onCouponReceived(GetCouponBean bean) {
        if (bean != null && view != null) {
            view.onGetCouponSucess(bean);
        }
    }

    /**
     * 领取优惠券失败回调
     */
    @Override
    public void onCouponReceiveFailed() {
        if (view != null) {
            view.onGetCouponFail();
        }
    }

    /**
     * 打开我的优惠券
     */
    public void openMyCoupons(Context context) {
        // A user id of zero or below counts as logged out, so the login screen opens instead of
        // the coupon list.
        if (LoginHelper.getUserId() <= 0) {   // 未登录
            LoginHelper.startLogin(context, 1);
        } else {    // 已登录
            context.startActivity(new Intent(context, MyCouponActivity.class));
        }
    }

    public void openCouponDetail(Context context, String packageId, String couponId) {
        Intent intent = new Intent(context, CouponDetailActivity.class);
        intent.putExtra("packageId", packageId);
        // couponId is added only when non-empty, so in that case the detail screen gets just
        // packageId.
        if (!TextUtils.isEmpty(couponId)) {
            intent.putExtra("couponId", couponId);
        }
        context.startActivity(intent);
        EventTracker2.getInstance();
        EventTracker2.trackEvent(context,context.getString(R.string.event_coupon_centerCheckCoupon));
    }

}
