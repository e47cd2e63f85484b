/*
 * Presenter for the coupon detail screen. readIntent takes packageId and couponId from the
 * launching intent and requests either a single coupon or a coupon package. The shared
 * CouponDetailCallback parses the reply into couponDetail and pushes its fields to the view.
 * copyCouponCode reads that stored couponDetail later, so it does nothing until a successful
 * response has arrived. The view also serves as the Context for strings, clipboard, toasts and
 * starting activities, so it must be a Context.
 */
package com.ralvodor.module.coupon.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.coupon.api.CouponDetailRequest;
import com.ralvodor.module.coupon.presenter.CouponDetailContract;
import com.ralvodor.module.coupon.view.CouponDetailView;
import com.ralvodor.mvp_base.BasePresenter;
import com.ralvodor.parseBean.CouponDetailParseBean;
import com.ralvodor.parseBean.CouponDetailParseBean.CouponLinksBean;
import com.ralvodor.parseBean.CouponDetailParseBean.PackageBean;
import com.ralvodor.util.ClipboardUtil;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;

import java.text.SimpleDateFormat;
import java.util.List;

public class CouponDetailPresenter extends BasePresenter<CouponDetailView> implements CouponDetailContract, CouponDetailContract.View {

	private CouponDetailRequest detailModel;
	private String couponId;
	private String packageId;
	private CouponDetailParseBean couponDetail;
	/**
	 * One callback instance serves both detail requests, and onSuccess tells them apart by apiId.
	 */
	private HttpCallback callback = new CouponDetailCallback();

	private static final String TAOBAO_PACKAGE = "com.taobao.taobao";

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

	@Override
	public void attachView(CouponDetailView iview) {
		super.attachView(iview);
		detailModel = new CouponDetailRequest(this);
	}

	public void readIntent(Intent intent) {
		packageId = intent.getStringExtra("packageId");
		couponId = intent.getStringExtra("couponId");
		loadCoupon();
	}

	/**
	 * couponId wins when both ids are set. With neither id, the loading view is shown but no
	 * request is sent.
	 */
	public void loadCoupon() {
		view.showLoadingView();
		if (!TextUtils.isEmpty(couponId)) {
			detailModel.getCouponDetail(couponId, callback);
		} else if (!TextUtils.isEmpty(packageId)) {
			detailModel.getCouponPackage(packageId, callback);
		}
	}

	@Override
	public void openLink(CouponLinksBean bean) {
		UrlRouter.open(requireContext(), bean.linkUrl);
	}

	/**
	 * Casts the attached view, so a view that is not a Context throws ClassCastException here.
	 */
	private Context requireContext() {
		return (Context) view;
	}

	/**
	 * 复制优惠券号码
	 */
	@Override
	public void copyCouponCode() {
		if (couponDetail != null && couponDetail.data != null && (couponDetail.data.coupon != null || couponDetail.data.packageX != null)) {
			// The single coupon is preferred, and packageX is used only when coupon is null.
			PackageBean coupon = couponDetail.data.coupon != null ? couponDetail.data.coupon : couponDetail.data.packageX;
			if (!FastClickUtil.isEmpty(coupon.couponCode)) {
				StringBuilder content = new StringBuilder(coupon.couponCode);
				String toastContent;
				if (!FastClickUtil.isEmpty(coupon.couponPassword)) {
					// With code "AB12" and password "99" the copied text is "AB12  99", two spaces
					// apart, and the toast switches to the code-and-password message.
					content.append("  ").append(coupon.couponPassword);
					toastContent = requireContext().getString(R.string.coupon_copy);
				} else {
					toastContent = requireContext().getString(R.string.coupon_copy_code);
				}
				ClipboardUtil.copy(content.toString(), requireContext());
				ToastUtil.show(requireContext(), toastContent);
				// 跳转淘宝APP
				if (content.toString().matches("^￥[\\w\\W]*￥$")) {
					openTaobao(requireContext());
				}
				//赠送券明细页面日志
				EventTracker2.getInstance();
				EventTracker2.trackEvent(requireContext(),requireContext().getString(R.string.event_coupon_account));
			}
		}
	}

	@Override
	public void openPartnerUrl(String url) {
		if (!FastClickUtil.isEmpty(url)) {
			UrlRouter.open(requireContext(), url);
			//赠送券明细页面点击日志
			EventTracker2.getInstance();
			EventTracker2.trackEvent(requireContext(),requireContext().getString(R.string.event_coupon_parnter));
		}
	}

	/**
	 * 显示优惠券详情
	 */
	private void showCouponDetail(PackageBean detail, List<String> userPortraitList) {
		if (detail != null) {
			view.setCouponCode(detail.couponProviderIcon, detail.couponProviderName, detail.couponName,
					detail.couponCode, detail.couponPassword);
			view.setCouponAvatars(detail.receivedUniqueUsers, userPortraitList);
			view.setCouponLimit(detail.couponIcon, detail.useLink, detail.remark, detail.availableTime,
					detail.serviceRegulation);
			view.setCouponLinks(detail.couponLinks);
		}
	}

	/**
	 * 跳转淘宝APP
	 */
	private void openTaobao(Context context) {
		if (isPackageInstalled(context, TAOBAO_PACKAGE)) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(TAOBAO_PACKAGE);
			context.startActivity(intent);
		}
	}

	/**
	 * 检测APP是否安装
	 */
	private boolean isPackageInstalled(Context context, String packagename) {
		try {
			// getPackageInfo throws NameNotFoundException for a package that is not installed,
			// which is mapped to false.
			context.getPackageManager().getPackageInfo(packagename, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private class CouponDetailCallback extends HttpCallback2 {

		@Override
		public void onSuccess(int apiId, String data) {
			switch (apiId) {
			// 获取优惠券信息
			case R.string.api_parent_coupon_getUserCouponDetail:
				// Both cases store the parsed bean in couponDetail for copyCouponCode. Only the
				// part shown differs: coupon here, and packageX for the package API.
				couponDetail = JsonUtil.fromJson(data, CouponDetailParseBean.class);
				if (couponDetail != null && couponDetail.isSuccess() && couponDetail.data != null) {
					showCouponDetail(couponDetail.data.coupon, couponDetail.data.avatars);
				}
				break;
			case R.string.api_parent_coupon_getCouponPackage:
				couponDetail = JsonUtil.fromJson(data, CouponDetailParseBean.class);
				if (couponDetail != null && couponDetail.isSuccess() && couponDetail.data != null) {
					showCouponDetail(couponDetail.data.packageX, couponDetail.data.avatars);
				}
				break;
			}
			// Runs for every successful response, including a failed parse or an unknown apiId, so
			// a reply always ends the loading view.
			view.stopLoadingView();
		}

		@Override
		public void onFailure(int apiId, Throwable e) {
			// Failure shows the retry view without calling stopLoadingView.
			view.setReTryView();
		}
	}

}
