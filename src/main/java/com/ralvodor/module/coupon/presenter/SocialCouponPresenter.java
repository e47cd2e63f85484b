/*
 * Drives a step-by-step coupon claim card held by a CouponHelper. loadCoupons fetches the coupons
 * tied to an order, and handleListResult stores them, resets itemIndex to zero and sets the card's
 * show state. Each receiveNextCoupon call either skips the coupon at itemIndex if it is already
 * received or sends a claim request. handleReceiveResult turns that reply into a shown coupon or a
 * tip and usually advances itemIndex. The last claim reply, kept in receiveResult, is what
 * openSocialDetail opens.
 */
package com.ralvodor.module.coupon.presenter;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.module.coupon.activity.CouponCenterActivity;
import com.ralvodor.module.coupon.activity.CouponDetailActivity;
import com.ralvodor.module.coupon.api.CouponReceiveRequest;
import com.ralvodor.module.coupon.presenter.contract.SocialCouponContract;
import com.ralvodor.module.coupon.helper.CouponHelper;
import com.ralvodor.parseBean.CouponDetailParseBean.PackageBean;
import com.ralvodor.parseBean.CouponListParseBean;
import com.ralvodor.parseBean.CouponReceiveParseBean;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.JsonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 领取优惠券 Presenter
 *
 */
public class SocialCouponPresenter implements SocialCouponContract {

	private final CouponHelper view;
	private final CouponReceiveRequest model;

	/**
	 * Both the list and the claim requests report to this one callback, which dispatches on apiId.
	 */
	private HttpCallback callback = new SocialCouponCallback();
	private CouponReceiveParseBean receiveResult;
	
	private int itemIndex;
	private List<PackageBean> couponList;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

	public SocialCouponPresenter(CouponHelper helper) {
		view = helper;
		model = new CouponReceiveRequest();
		couponList = new ArrayList<>();
	}

	private Context getContext() {
		// Every Context used in this class is taken from the helper's itemView.
		return view.itemView.getContext();
	}

	@Override
	public void openCouponCenter() {
		view.setShowState(0);
		getContext().startActivity(new Intent(getContext(), CouponCenterActivity.class));
		//领取优惠券入口点击日志
		EventTracker2.getInstance();
		EventTracker2.trackEvent(getContext(),getContext().getString(R.string.event_coupon_socialCouponCenter));
	}
	
	/**
	 * 打开优惠券领取结果页
	 */
	@Override
	public void openSocialDetail() {
		view.setShowState(0);
		if (receiveResult != null && receiveResult.isSuccess() && receiveResult.data != null) {
			Intent intent = new Intent(getContext(), CouponDetailActivity.class);
			// Concatenating with "" turns both ids into strings, the form the detail screen reads
			// through getStringExtra.
			intent.putExtra("packageId", ""+receiveResult.data.packageId);
			intent.putExtra("couponId", ""+receiveResult.data.couponId);
			getContext().startActivity(intent);
			//领取优惠券入口点击日志
			EventTracker2.getInstance();
			EventTracker2.trackEvent(getContext(),getContext().getString(R.string.event_coupon_socialDetail));
		}
	}

	@Override
	public void loadCoupons(String orderId) {
		model.listReceivedCoupons(orderId, callback);
	}

	/**
	 * 领取优惠券
	 */
	@Override
	public void receiveNextCoupon() {
		Context context = getContext();
		
		// 无可领取优惠券
		if (couponList == null || couponList.isEmpty()) return;

		// A logged-out user is sent to login and the cursor stays put, so the same coupon is tried
		// on the next call.
		if (!LoginHelper.isLoggedIn()) {// 未登录
			LoginHelper.startLogin(context, 1);
		} else {// 登录
			if (itemIndex < couponList.size()) {
				PackageBean bean = couponList.get(itemIndex);
				// An already received coupon is skipped locally without a request, with the same
				// tip shown when the list is used up.
				if (bean.alreadyReceived) {// 优惠券已领取
					// 展示下一张
					view.showReceiveTip(context.getString(R.string.coupon_receive_title3), context.getString(R.string.coupon_receive_tip3));
					itemIndex++;
				} else {// 优惠券未领取，向服务器请求领取券
					model.receiveCoupon(String.valueOf(bean.packageId), callback);
				}
			} else {
				// 已领取完毕
				view.showReceiveTip(context.getString(R.string.coupon_receive_title3), context.getString(R.string.coupon_receive_tip3));
			}
			//领取优惠券入口点击日志
			EventTracker2.getInstance();
			EventTracker2.trackEvent(getContext(),getContext().getString(R.string.event_coupon_socialReceive));
		}
	}
	
	@Override
	public int getRemainingCount() {
		int count = 0;
		if (couponList != null && !couponList.isEmpty()) {
			// With five coupons and itemIndex 3 this gives 2. Once itemIndex passes the size, the
			// negative result is clamped to 0.
			count = couponList.size() - itemIndex;
			if (count <= 0) {
				count = 0;
			}
		}
		return count;
	}

	private void handleReceiveResult(CouponReceiveParseBean result) {
		if (result == null) return;
		if (result.isSuccess()) {
			// itemIndex still points at the coupon just claimed, because it only moves after this
			// result is handled.
			PackageBean bean = couponList.get(itemIndex);
			
			// 显示优惠券信息
			String endDate = dateFormat.format(new Date(bean.effectiveEndTime));
			// effectiveEndTime is read by Date as epoch milliseconds and formatted as yyyy.MM.dd.
			String expiredText = String.format("有效期至：%s", endDate);
			view.showReceivedCoupon(bean.couponProviderIcon, bean.couponName, bean.couponProviderName, expiredText);
			
			// 滑动下一个Item
			if (!result.data.canGetMore) {
				itemIndex++;
			}
		} else {
			String title = "";
			Context context = getContext();
			
			switch (result.errcode) {
			case 120000:
				title = context.getString(R.string.coupon_receive_title1);
				view.showReceiveTip(title, result.errmsg);
				break;
			case 120001:
			case 120002:
				title = context.getString(R.string.coupon_receive_title2);
				view.showReceiveTip(title, result.errmsg);
				break;
			case 120003:
				title = context.getString(R.string.coupon_receive_title3);
				view.showReceiveTip(title, result.errmsg);
				break;
			default:
				// Error codes without their own case go to the shared error handler and reset the
				// show state to 0.
				HttpErrorHandler.handle(getContext(), result);
				view.setShowState(0);
				break;
			}
			// Every failure, whatever its code, moves on to the next coupon.
			itemIndex++;
		}
	}

	private void handleListResult(CouponListParseBean result) {
		
		if (result != null && result.isSuccess() && result.data != null) {
			// A failed or empty reply keeps the previous list and cursor, and the show state below
			// is recomputed from them.
			couponList = result.data;
			itemIndex = 0;
		}
		
		// 列表不为空时显示View
		view.setShowState(getRemainingCount() <= 0 ? 3 : 0);
	}

	private class SocialCouponCallback extends HttpCallback2 {

		@Override
		public void onSuccess(int apiId, String responseInfo) {
			switch (apiId) {
			case R.string.api_parent_coupon_listUserReceivedCoupons:
				// 加载已获得优惠券列表
				CouponListParseBean listResult = JsonUtil.fromJson(responseInfo, CouponListParseBean.class);
				handleListResult(listResult);
				break;
			case R.string.api_parent_coupon_receiveCoupon:
				// 领取优惠券
				receiveResult = JsonUtil.fromJson(responseInfo, CouponReceiveParseBean.class);
				handleReceiveResult(receiveResult);
				break;
			}
		}

		@Override
		public void onFailure(int apiId, Throwable e) {
			// A failed request recomputes the show state from what remains, the same way the list
			// handler does.
			view.setShowState(getRemainingCount() > 0 ? 0 : 3);
		}

	}
	
}
