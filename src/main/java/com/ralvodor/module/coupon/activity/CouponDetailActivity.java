/*
 * Shows the detail of one coupon. The top section is a header view inflated separately and
 * attached to the list, holding the code, password, limits and avatars; the list rows below come
 * from CouponLinksAdapter. processBiz attaches the adapter and passes the launch intent to the
 * presenter. The view callbacks setCouponCode, setCouponAvatars, setCouponLimit and setCouponLinks
 * then fill the header and rows. A single onClick handles clicks: it copies the code, opens the
 * banner's stored url, or closes the screen.
 */
package com.ralvodor.module.coupon.activity;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralvodor.R;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.module.coupon.adapter.CouponLinksAdapter;
import com.ralvodor.module.coupon.presenter.CouponDetailPresenter;
import com.ralvodor.module.coupon.view.CouponDetailView;
import com.ralvodor.module.habit.helper.AvatarsHelper;
import com.ralvodor.module.habit.view.SerialAvatorView;
import com.ralvodor.mvp_base.BaseMvpActivity;
import com.ralvodor.parseBean.CouponDetailParseBean;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.DensityUtil;
import com.imageloader.ImageLoader;

import java.util.List;

/**
 * 优惠券详情
 */
public class CouponDetailActivity extends BaseMvpActivity<CouponDetailView, CouponDetailPresenter> implements CouponDetailView {

	private CouponLinksAdapter linksAdapter;
	private CusRelativeLayout contentView;
	/**
	 * Binds views inside the header rather than contentView, so header widgets must be reached
	 * through it.
	 */
	private ViewBinder holder;
	private AvatarsHelper avatarsHelper;
	private RefreshListView listView;

	@Override protected void loadLayout() {
		// The layout is inflated by hand so that contentView is already set when findViewById
		// runs.
		contentView = (CusRelativeLayout) View.inflate(this, R.layout.activity_coupon_detail, null);
		setContentView(contentView);
	}

	@Override protected void findViewById() {
		View header = View.inflate(this, R.layout.activity_coupon_detail_header, null);
		holder = ViewBinder.of(header);

		// Gives the claimed-count label a fixed fill colour with 2dp rounded corners.
		GradientDrawable d = new GradientDrawable();
		d.setColor(0xffedc077);
		d.setCornerRadius(DensityUtil.dip2px(this, 2));
		holder.setBackground(R.id.tv_coupon_done, d);

		SerialAvatorView view = (SerialAvatorView) holder.getView(R.id.avatars);
		avatarsHelper = new AvatarsHelper(view);

		contentView.titleBar.setBackgroundColor(0x00000000);
		listView = contentView.listView;
		listView.setVerticalScrollBarEnabled(false);
		// Both pull gestures are disabled because the detail list has no paging.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.addHeaderView(header);
		// Reuses the list's existing params; the cast requires the list's parent to be a
		// RelativeLayout. Only the side margins change, to 15dp each.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		lp.leftMargin = lp.rightMargin = DensityUtil.dip2px(this, 15);
		listView.setLayoutParams(lp);
	}

	@Override protected void setListener() {
		holder.setOnClickListener(R.id.rel_coupon_code, this);
	}

	@Override public CouponDetailPresenter initPresenter() {
		return new CouponDetailPresenter();
	}

	@Override protected void processBiz() {
		linksAdapter = new CouponLinksAdapter(this, mPresenter);
		// The adapter is attached before readIntent, so any link callback that follows finds it in
		// place.
		listView.setAdapter(linksAdapter);
		mPresenter.readIntent(getIntent());
	}

	@Override public void refresh(Object... params) {

	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rel_coupon_code:
				mPresenter.copyCouponCode();
				break;
			case R.id.image_bg:
				// The value is the tag stored on the banner under key R.id.tv_tag by
				// setCouponLimit.
				mPresenter.openPartnerUrl((String) v.getTag(R.id.tv_tag));
				break;
			case R.id.navi_bar_leftbtn:
				finish();
				break;
			default:
				break;
		}
	}

	@Override public void setCouponCode(String url, String name, String desc, String code, String pwd) {
		holder.setText(R.id.coupon_name, name).setText(R.id.coupon_desc, desc)
				.setText(R.id.tv_coupon_code_num, code).setText(R.id.tv_coupon_code_pwd_num, pwd);
		// Each call also sets the page background and title text colours and hides the bottom
		// divider.
		contentView.setBackgroundResource(R.color._d75555);
		contentView.leftTextView.setTextColor(getResources().getColor(R.color.white));
		contentView.rightTextView.setTextColor(getResources().getColor(R.color.white));

		ViewBinder.of(contentView).setVisible(R.id.view_bottom_line, false);

		ImageLoader.displayImage(this, url, (ImageView) holder.getView(R.id.coupon_icon));

		// Example: code "A1" with an empty password gives a 52dp box with only the code rows
		// visible and the copy hint as the tip. With both values the box is 70dp; with neither,
		// the box is hidden and the tip shows the "none" text.
		boolean hasCode = !TextUtils.isEmpty(code);
		boolean hasPwd = !TextUtils.isEmpty(pwd);
		holder.setSize(R.id.rel_coupon_code, ViewGroup.LayoutParams.WRAP_CONTENT,
				(hasCode && hasPwd) ? DensityUtil.dip2px(this, 70) : DensityUtil.dip2px(this, 52));
		holder.setVisible(R.id.tv_coupon_code, hasCode).setVisible(R.id.tv_coupon_code_num, hasCode).setText(R.id.tv_coupon_code_num, code);
		holder.setVisible(R.id.tv_coupon_code_pwd, hasPwd).setVisible(R.id.tv_coupon_code_pwd_num, hasPwd).setText(R.id.tv_coupon_code_pwd_num, pwd);
		holder.setVisible(R.id.rel_coupon_code, (hasCode || hasPwd));
		holder.setVisible(R.id.coupon_tip, true).setText(R.id.coupon_tip,
				(!hasCode && !hasPwd) ? (CharSequence) getString(R.string.coupon_detail_none) : (CharSequence) getString(R.string.coupon_detail_copy, name));
	}

	@Override public void setCouponAvatars(int count, List<String> parentAvatars) {
		// A count of 0 hides the number and both of its surrounding labels. The avatar row is
		// hidden for a null or empty list, which is still passed to the helper.
		holder.setText(R.id.tv_coupon_done, String.valueOf(count)).setVisible(R.id.tv_coupon_done, (count > 0))
				.setVisible(R.id.tv_coupon_done_start, (count > 0)).setVisible(R.id.tv_coupon_done_end, (count > 0))
				.setVisible(R.id.avatars, (parentAvatars != null && !parentAvatars.isEmpty()));
		avatarsHelper.setAvatars(parentAvatars);
	}

	@Override public void setCouponLimit(String url, String tag, String infos, String times, String rule) {
		// The tag and click listener are set even when the url is empty, but the banner is hidden
		// then and no image is loaded.
		holder.setText(R.id.tv_coupon_info_desc, (CharSequence) infos).setText(R.id.tv_coupon_time_desc, (CharSequence) times)
				.setText(R.id.tv_coupon_rule_desc, (CharSequence) rule).setTag(R.id.image_bg, R.id.tv_tag, tag).setOnClickListener(R.id.image_bg, this)
				.setVisible(R.id.image_bg, !TextUtils.isEmpty(url));
		if (!TextUtils.isEmpty(url))
			ImageLoader.displayImage(this, url, (ImageView) holder.getView(R.id.image_bg));
	}

	@Override public void setCouponLinks(List<CouponDetailParseBean.CouponLinksBean> list) {
		if (list != null && !list.isEmpty()) {
			holder.setBackgroundResource(R.id.coupon_header_bg, R.drawable.item_coupon_top);
			// Turning off auto-notify keeps clear and addAll from each refreshing the list; the
			// single notifyDataSetChanged afterwards redraws once.
			linksAdapter.setNotifyOnChange(false);
			linksAdapter.clear();
			linksAdapter.addAll(list);
			linksAdapter.notifyDataSetChanged();
		} else {
			// An empty or null list only changes the header background; rows already in the
			// adapter are left untouched.
			holder.setBackgroundResource(R.id.coupon_header_bg, R.drawable.item_coupon_rectangle);
		}
	}

	@Override public void showLoadingView() {
		// The content is hidden while loading and shown again by stopLoadingView.
		contentView.hideContent();
		contentView.showLoading();
	}

	@Override public void stopLoadingView() {
		contentView.hideLoading();
		contentView.showContent();
	}

	@Override public void setReTryView() {
		contentView.showRetry(new CusRelativeLayout.RetryListener() {

			@Override public void onRetry() {
				// Retry only asks the presenter to reload; it does not switch the loading view on
				// here.
				mPresenter.loadCoupon();
			}
		});
	}
}
