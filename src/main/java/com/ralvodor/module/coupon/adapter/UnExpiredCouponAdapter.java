/*
 * Lists the user's unexpired coupons. Each row shows the name, provider, remark, icon and an
 * expiry line, and tapping a row opens that coupon's detail through MyCouponPresenter. Rows are
 * recycled through a ViewHolder kept as the view's tag. The holder is also the click listener and
 * reads its coupon from a tag on the item layout, so that tag is rewritten on every bind. The
 * expiry line picks one of three texts by comparing formatted calendar dates and the millisecond
 * gap to the deadline.
 */
package com.ralvodor.module.coupon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.UnExpiredCouponBean;
import com.ralvodor.module.coupon.presenter.MyCouponPresenter;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.util.FastClickUtil;
import com.imageloader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UnExpiredCouponAdapter extends BaseAdapter {
	private List<UnExpiredCouponBean.CouponBean> coupons;
	private Context context;
	private MyCouponPresenter listener;
	private LayoutInflater inflater;
	/**
	 * Day-level pattern in the default time zone; two timestamps that format to the same string
	 * fall on the same calendar day.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

	public UnExpiredCouponAdapter(Context context, List<UnExpiredCouponBean.CouponBean> coupons, MyCouponPresenter listener) {
		this.context = context;
		this.coupons = coupons;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}

	@Override public int getCount() {
		// A null list counts as empty; getItem has no such guard.
		return coupons == null ? 0 : coupons.size();
	}

	@Override public Object getItem(int position) {
		return coupons.get(position);
	}

	@Override public long getItemId(int position) {
		return position;
	}

	@Override public View getView(int position, View v, ViewGroup group) {
		ViewHolder holder;
		if (v == null) {
			holder = new ViewHolder();
			v = inflater.inflate(R.layout.layout_user_unexpired_coupon_item, null);
			holder.itemLayout = v.findViewById(R.id.rel_item);
			holder.stateLayout = v.findViewById(R.id.rel_coupon_state);
			holder.couponName = v.findViewById(R.id.tv_coupon_name);
			holder.businessName = v.findViewById(R.id.tv_business_name);
			holder.remark = v.findViewById(R.id.tv_coupon_remark);
			holder.expirationDate = v.findViewById(R.id.tv_expiration_date);
			holder.stateText = v.findViewById(R.id.tv_coupon_state);
			holder.businessIcon = v.findViewById(R.id.iv_business_icon);
			holder.itemLayout.setOnClickListener(holder);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		// Recycled rows would otherwise keep the previous coupon, and a tap would open the wrong
		// detail.
		holder.itemLayout.setTag(R.id.rel_item, coupons.get(position));

		UnExpiredCouponBean.CouponBean bean = coupons.get(position);
		holder.couponName.setText(bean.couponName);
		holder.businessName.setText(bean.couponProviderName);
		holder.remark.setText(bean.remark);
		ImageLoader.displayImage(context, (Object) bean.couponProviderIcon, holder.businessIcon);
		long currentMillis = System.currentTimeMillis();
		String today = dateFormat.format(new Date(currentMillis));
		String endDate = dateFormat.format(new Date(bean.effectiveEndTime));
		// Example: now 10:00 with the deadline at 12:00 tomorrow is a 26h gap, so the row gets the
		// tomorrow text. A deadline at 08:00 tomorrow is only 22h away and falls through to the
		// plain date.
		if (today.equals(endDate)) {//今天到期
			holder.expirationDate.setText(R.string.coupon_deadline_tip1);
			holder.expirationDate.setTextColor(context.getResources().getColor(R.color._ff560c));
		} else if (isEndingTomorrow(currentMillis, bean.effectiveEndTime)) {//明天到期
			holder.expirationDate.setText(R.string.coupon_deadline_tip);
			holder.expirationDate.setTextColor(context.getResources().getColor(R.color._ff560c));
		} else {
			holder.expirationDate.setText(context.getResources().getString(R.string.coupon_deadline, endDate));
			holder.expirationDate.setTextColor(context.getResources().getColor(R.color._999999));
		}
		return v;
	}

	//判断是否是明天到期，即有效期是在现在的1-2天内
	private boolean isEndingTomorrow(long now, long deadline) {
		// Only a gap strictly between 24h and 48h counts, so exactly 24h gives false, and so does
		// a deadline at or before now. The day length is computed in int (86,400,000 fits), and
		// doubling it happens in long.
		boolean isEndingTomorrow = false;
		if (deadline > now) {
			long distance = deadline - now;
			long distanceDays = 1000 * 60 * 60 * 24;
			if (distance > distanceDays && distance < distanceDays * 2) {
				isEndingTomorrow = true;
			}
		}
		return isEndingTomorrow;
	}

	private class ViewHolder implements View.OnClickListener {
		public RelativeLayout itemLayout;
		public RelativeLayout stateLayout;
		public TextView couponName;
		public TextView businessName;
		public TextView remark;
		public TextView expirationDate;
		public TextView stateText;
		public RoundedCornerImageView businessIcon;

		@Override public void onClick(View v) {
			switch (v.getId()) {
				case R.id.rel_item:
					// Taps that follow each other too closely, as judged by FastClickUtil, are
					// dropped so the detail screen is not opened twice.
					if (FastClickUtil.isFastClick())
						return;
					UnExpiredCouponBean.CouponBean couponBean = (UnExpiredCouponBean.CouponBean) v.getTag(R.id.rel_item);
					listener.openMyCouponDetail(context, couponBean.packageId + "",  couponBean.couponId + "");
					break;
			}
		}
	}
}
