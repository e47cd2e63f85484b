/*
 * Shows a paged list of claimable coupons and applies the result of claiming one to that list.
 * processBiz builds the adapter over the shared `coupons` list and requests page 1.
 * Pull-to-refresh resets `pageNum` to 1 and load-more increments it. Each page then arrives in
 * refreshCouponListView, which reads `pageNum` to decide whether to replace or append.
 * onGetCouponSucess finds the claimed coupon in the same list by packageId and patches its
 * counters or flags. It then refreshes the adapter and shows a toast; on success it also posts a
 * CouponChangedEvent and opens the coupon's detail screen.
 */
package com.ralvodor.module.coupon.activity;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralvodor.R;
import com.ralvodor.bean.CouponCenterBean;
import com.ralvodor.bean.GetCouponBean;
import com.ralvodor.event.CouponChangedEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.module.coupon.adapter.CouponCenterAdapter;
import com.ralvodor.module.coupon.view.CouponCenterView;
import com.ralvodor.module.coupon.presenter.CouponCenterPresenter;
import com.ralvodor.mvp_base.BaseMvpActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券中心
 */
public class CouponCenterActivity extends BaseMvpActivity<CouponCenterView, CouponCenterPresenter> implements CouponCenterView {
	/**
	 * Sent as the page size with every request. It is also the load-more threshold: a page holding
	 * fewer than 20 items turns load-more off.
	 */
	private static final int PAGE_SIZE = 20;
	private CouponCenterAdapter adapter;
	/**
	 * The list given to the adapter in initListView; it is cleared and appended in place, followed
	 * by notifyDataSetChanged.
	 */
	private List<CouponCenterBean.CouponBean> coupons = new ArrayList<>();

	private CusRelativeLayout contentView;
	/**
	 * 1-based page of the latest request. refreshCouponListView reads it to choose replace or
	 * append, so it must be set before loadCoupons is called.
	 */
	private int pageNum = 1;
	private RelativeLayout emptyView;

	@Override protected void loadLayout() {
		setContentView(R.layout.activity_coupon_center);
	}

	@Override protected void onNewIntent(Intent intent) {

	}

	@Override protected void findViewById() {
		contentView = (CusRelativeLayout) mFindViewById(R.id.rel_parent);
		emptyView = (RelativeLayout) mFindViewById(R.id.rel_empty);

		contentView.backButton.setVisibility(View.VISIBLE);
		contentView.titleView.setText(R.string.coupon_center_titile);
		contentView.rightMostButton.setVisibility(View.VISIBLE);
		contentView.rightMostButton.setText(R.string.my_coupon_titile);
	}

	@Override protected void setListener() {
		contentView.backButton.setOnClickListener(this);
		contentView.rightMostButton.setOnClickListener(this);
		contentView.listView.setMyListViewListener(new RefreshListView.RefreshListener() {
			@Override public void onRefresh() {
				pageNum = 1;
				// Load-more stays off until the first page arrives; refreshCouponListView turns it
				// back on only if that page is full.
				contentView.listView.setPullLoadEnable(false);
				mPresenter.loadCoupons(false, pageNum, PAGE_SIZE);
			}

			@Override public void onLoadMore() {
				// Incremented before the request, so the page that comes back is appended to the
				// existing list rather than replacing it.
				pageNum++;
				mPresenter.loadCoupons(false, pageNum, PAGE_SIZE);
			}
		});
	}

	@Override protected void processBiz() {
		// The adapter must exist before the first load, because refreshCouponListView calls
		// notifyDataSetChanged on it.
		initListView();
		showLoadingView();
		mPresenter.loadCoupons(false, pageNum, PAGE_SIZE);
	}

	@Override public void refresh(Object... params) {

	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_right_most:
				mPresenter.openMyCoupons(this);
				break;
		}
	}

	@Override public CouponCenterPresenter initPresenter() {
		return new CouponCenterPresenter();
	}

	@Override public void showLoadingView() {
		contentView.showLoading();
	}

	@Override public void stopLoadingView() {
		contentView.hideLoading();
		// Both pull indicators are stopped, whichever gesture started the request.
		if (contentView.listView != null) {
			contentView.listView.stopRefresh();
			contentView.listView.stopLoadMore();
		}
	}

	@Override public void setReTryView() {
		contentView.showRetry(new CusRelativeLayout.RetryListener() {

			@Override public void onRetry() {
				contentView.showLoading();
				// A retry always restarts from page 1, so a successful result replaces the list.
				pageNum = 1;
				mPresenter.loadCoupons(false, pageNum, PAGE_SIZE);
			}
		});
	}

	@Override public void initListView() {
		adapter = new CouponCenterAdapter(this, coupons, mPresenter);
		contentView.listView.setPullRefreshEnable(true);
		contentView.listView.setPullLoadEnable(false);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// Insets the list 50dp from the top and 15dp from the bottom of its parent; DensityUtil
		// turns the dp values into pixels.
		params.topMargin = DensityUtil.dip2px(this, 50);
		params.bottomMargin = DensityUtil.dip2px(this, 15);
		contentView.listView.setLayoutParams(params);
		contentView.listView.setAdapter(adapter);
	}

	/**
	 * Example: page 1 with 20 items clears the list, adds them and enables load-more; page 2 with
	 * 7 items appends (27 total) and disables it. On page 1, an empty or null result shows the
	 * empty view without clearing the old items. A null result on a later page changes nothing.
	 */
	@Override public void refreshCouponListView(List<CouponCenterBean.CouponBean> list) {
		if (list != null) {
			int size = list.size();
			if (pageNum == 1) {//第一页
				if (size == 0) {//显示空页面
					showEmptyView();
					return;
				}
				coupons.clear();
			}
			coupons.addAll(list);
			adapter.notifyDataSetChanged();
			contentView.listView.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
			if (size < PAGE_SIZE) {//不足一页
				contentView.listView.setPullLoadEnable(false);
			} else {
				contentView.listView.setPullLoadEnable(true);
			}
		} else {//没有数据
			if (pageNum == 1) {//显示空页面
				showEmptyView();
			}
		}
	}

	@Override public void onGetCouponSucess(GetCouponBean bean) {
		if (bean.errcode == 10) {
			// For code 10 (no data comes with it) the server message is replaced by a local
			// string before the toast below.
			bean.errmsg = getString(R.string.social_oper_tip);
		}
		// Runs only when the response carries data; it stops at the first coupon whose packageId
		// matches. A success adds the couponId, bumps the user and total counts, and marks the
		// coupon received once canGetMore is false.
		for (int i = 0; bean.data != null && i < coupons.size(); i++) {
			CouponCenterBean.CouponBean couponBean = coupons.get(i);
			if (couponBean.packageId == bean.data.packageId) {
				if (bean.errcode == 0) {//优惠券领取成功
					if (couponBean.receivedCouponIds == null) {
						couponBean.receivedCouponIds = new ArrayList<>();
					}
					couponBean.receivedCouponIds.add(bean.data.couponId);
					couponBean.alreadyReceived = !bean.data.canGetMore;
					couponBean.userReceivedNum++;
					couponBean.totalReceivedNum++;
				} else if (bean.errcode == 120000) {//优惠券已领完
					// Setting the received count equal to the total is how this coupon is marked
					// as fully claimed.
					couponBean.totalReceivedNum = couponBean.total;
				} else if (bean.errcode == 120002) {//活动已结束
					couponBean.expired = true;
				} else if (bean.errcode == 120003) {//已领券
					couponBean.alreadyReceived = true;
				}
				break;
			}
		}
		// Called even when no coupon matched, so the list redraws after every claim response.
		adapter.notifyDataSetChanged();
		if (bean.errcode == 0) {//领取优惠券成功
			ToastUtil.show(this, R.string.coupon_get_sucess);
			EventBus.post(new CouponChangedEvent());
			// The ids are turned into strings before being passed to the detail screen.
			mPresenter.openCouponDetail(this, bean.data.packageId + "", bean.data.couponId + "");
		} else {
			showErrorToast(bean.errmsg);
		}
	}

	@Override public void onGetCouponFail() {
		ToastUtil.show(this, R.string.network_unavailable);
	}

	@Override public void showErrorToast(String msg) {
		ToastUtil.show(this, msg);
	}

	@Override public void showEmptyView() {
		contentView.listView.setVisibility(View.GONE);
		// Load-more is switched off while the list is hidden, so no further page can be requested
		// from the empty view.
		contentView.listView.setPullLoadEnable(false);
		emptyView.setVisibility(View.VISIBLE);
	}
}
