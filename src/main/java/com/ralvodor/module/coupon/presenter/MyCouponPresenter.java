/*
 * Presenter for the user's own coupons, covering three lists and code redemption. The
 * course-coupon list and redemption use inline HttpCallback2 handlers. The unexpired and expired
 * lists are loaded by CouponListRequest and reported back through the CouponListView methods this
 * class implements. attachView must be called first, since it builds that request with this
 * presenter as its listener. On any list error, a toast is followed by a refresh with null.
 */
package com.ralvodor.module.coupon.presenter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.bean.CourseCouponBean;
import com.ralvodor.bean.ExpiredCouponBean;
import com.ralvodor.bean.UnExpiredCouponBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.coupon.activity.CouponCenterActivity;
import com.ralvodor.module.coupon.activity.CouponDetailActivity;
import com.ralvodor.module.coupon.api.CouponListRequest;
import com.ralvodor.module.coupon.presenter.callback.CouponListView;
import com.ralvodor.module.coupon.view.CouponView;
import com.ralvodor.mvp_base.BasePresenter;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ProgressDialogUtil;

public class MyCouponPresenter extends BasePresenter<CouponView> implements CouponListView {

	private CouponListRequest model;

	@Override
	public void attachView(CouponView iview) {
		super.attachView(iview);
		model = new CouponListRequest(this);
	}

	/**
	 * 加载CDK优惠券列表
	 */
	public void loadCourseCoupons(boolean isPullToRefresh, int limit) {
		model.loadCdkeyMemberList(isPullToRefresh, limit, new HttpCallback2() {

			@Override
			public void onSuccess(int code, String responseInfo) {
				view.stopLoadingView();
				CourseCouponBean bean = JsonUtil.fromJson(responseInfo, CourseCouponBean.class);
				// A reply that does not parse is handled as a network failure, with the same toast
				// and the same empty refresh.
				if (bean == null) {
					onFailure(code, null);
				} else if (bean.errcode == 0) {
					view.refreshCourseCouponList(bean.data);
				} else {
					view.showErrorToast(bean.errmsg);
					// The list is refreshed with null after the toast, so the screen still leaves
					// its loading state, showing no items.
					view.refreshCourseCouponList(null);
				}
			}

			@Override
			public void onFailure(int code, Throwable error) {
				view.stopLoadingView();
				view.showErrorToast(((Context) view).getString(R.string.network_unavailable));
				view.refreshCourseCouponList(null);
			}

		});
	}

	/**
	 * 加载可使用优惠券列表
	 */
	public void loadUnExpiredCoupons(boolean isPullToRefresh) {
		model.loadUnexpiredCoupons(isPullToRefresh);
	}

	/**
	 * 兑换优惠券
	 */
	public void exchangeCoupon(String code) {
		if (TextUtils.isEmpty(code)) {
			view.showErrorToast(((Context) view).getString(R.string.exchange_coupon_hint_text));
		} else if (!code.matches("\\d{16}")) {
			view.showErrorToast(((Context) view).getString(R.string.exchange_coupon_code_invalid));
		} else {
			// The progress dialog stays up until one of the two callbacks dismisses it.
			ProgressDialogUtil.show((Context) view,
					((Context) view).getString(R.string.exchange_coupon_code_loading_tip));
			model.exchangeCdkey(code, new HttpCallback2() {
				@Override
				public void onSuccess(int apiId, String data) {
					ProgressDialogUtil.dismiss();
					BaseBean bean = JsonUtil.fromJson(data, BaseBean.class);
					if (bean.errcode == 0) {
						view.onExchangeCouponSucess();
					} else {
						view.showErrorToast(bean.errmsg);
					}
				}

				@Override
				public void onFailure(int apiId, Throwable e) {
					ProgressDialogUtil.dismiss();
					view.showErrorToast(((Context) view).getString(R.string.network_unavailable));
				}
			});
		}
	}

	/**
	 * 加载已过期优惠券列表
	 */
	public void loadExpiredCoupons(boolean isPullToRefresh) {
		model.loadExpiredCoupons(isPullToRefresh);
	}
	
	/**
	 * 打开优惠券领取中心
	 */
	public void openReceiveCenter(Context context) {
		context.startActivity(new Intent(context, CouponCenterActivity.class));
		//我的优惠券页面点击入口日志
		EventTracker2.getInstance();
		EventTracker2.trackEvent(context, context.getString(R.string.event_coupon_myReceiveCenter));
	}
	
	public void openMyCouponDetail(Context context, String packageId, String couponId) {
		Intent intent = new Intent(context, CouponDetailActivity.class);
		intent.putExtra("packageId", packageId);
		// couponId is put in only when non-empty, so the detail screen may receive just packageId.
		if (!TextUtils.isEmpty(couponId)) {
			intent.putExtra("couponId", couponId);
		}
		context.startActivity(intent);
		//我的优惠券明细页面日志
		EventTracker2.getInstance();
		EventTracker2.trackEvent(context, context.getString(R.string.event_coupon_myDetail));
	}
	

	@Override
	public void onUnExpiredLoaded(UnExpiredCouponBean bean) {
		if (bean == null) {
			// A null bean goes through the failure path, which does its own view check.
			onUnExpiredLoadFailed();
		} else if (view != null) {
			view.stopLoadingView();
			if (bean.errcode == 0) {
				view.refreshUnExpiredCouponListView(bean.data);
			} else if (bean.errcode == 10) {
				view.refreshUnExpiredCouponListView(null);
				view.showLoginTip();
			} else {
				view.showErrorToast(bean.errmsg);
				view.refreshUnExpiredCouponListView(null);
			}
		}
	}

	@Override
	public void onUnExpiredLoadFailed() {
		if (view != null) {
			view.stopLoadingView();
			view.showErrorToast(((Context) view).getString(R.string.network_unavailable));
			view.refreshUnExpiredCouponListView(null);
		}
	}
	
	@Override
	public void onExpiredLoaded(ExpiredCouponBean bean) {
		if (bean == null) {
			onExpiredLoadFailed();
		} else if (view != null) {
			view.stopLoadingView();
			if (bean.errcode == 0) {
				view.refreshExpiredCouponListView(bean.data);
			} else {
				view.showErrorToast(bean.errmsg);
				view.refreshExpiredCouponListView(null);
			}
		}
	}

	@Override
	public void onExpiredLoadFailed() {
		if (view != null) {
			view.stopLoadingView();
			view.showErrorToast(((Context) view).getString(R.string.network_unavailable));
			view.refreshExpiredCouponListView(null);
		}
	}

}
