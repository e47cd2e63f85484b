/*
 * Shows the user's expired coupons and opens a coupon's detail page when its row is tapped. Rows
 * show name, remark, provider, icon and the end date formatted as year.month.day. getView reuses
 * rows through a holder that is also the item layout's click listener. The row's coupon is
 * re-tagged on every bind so clicks act on the coupon currently shown. A tap that FastClickUtil
 * does not flag as fast asks the presenter to open detail by packageId and couponId.
 */
package com.ralvodor.module.coupon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.ExpiredCouponBean;
import com.ralvodor.module.coupon.presenter.MyCouponPresenter;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.util.FastClickUtil;
import com.imageloader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * @desc 已过期优惠券适配器
 */

public class ExpiredCouponAdapter extends BaseAdapter {
    /**
     * Kept as passed in; null gives zero rows in getCount, while getItem and getView index it
     * directly.
     */
    private List<ExpiredCouponBean.CouponBean> coupons;
    private Context context;
    private LayoutInflater inflater;
    private MyCouponPresenter callback;

    /**
     * Pattern with four-digit year and two-digit month and day, in the device's default time zone.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    public ExpiredCouponAdapter(Context context, List<ExpiredCouponBean.CouponBean> coupons,MyCouponPresenter callback){
        this.context = context;
        this.coupons = coupons;
        this.callback = callback;
        this.inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return coupons == null ? 0 : coupons.size();
    }

    @Override
    public Object getItem(int position) {
        return coupons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ExpiredCouponViewHolder viewHolder = null;

        // A new row is inflated and its children looked up once, with the holder stored as the
        // view tag for later reuse.
        if (convertView == null) {
            viewHolder = new ExpiredCouponViewHolder();
            convertView = inflater.inflate(R.layout.layout_user_expired_coupon_item, null);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_item);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            viewHolder.businessName = (TextView) convertView.findViewById(R.id.tv_business_name);
            viewHolder.remarkText = (TextView) convertView.findViewById(R.id.tv_coupon_remark);
            viewHolder.expirationText = (TextView) convertView.findViewById(R.id.tv_expiration_date);
            viewHolder.iconView = (RoundedCornerImageView) convertView.findViewById(R.id.iv_business_icon);
            viewHolder.itemLayout.setOnClickListener(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ExpiredCouponViewHolder) convertView.getTag();
        }
        // Must be set on every bind, otherwise a recycled row would open the detail of the coupon
        // it showed earlier.
        viewHolder.itemLayout.setTag(R.id.rel_item, coupons.get(position));
        ExpiredCouponBean.CouponBean coupon = coupons.get(position);
        viewHolder.nameText.setText(coupon.couponName);
        viewHolder.remarkText.setText(coupon.remark);
        viewHolder.businessName.setText(coupon.couponProviderName);
        ImageLoader.displayImage(this.context, (Object) coupon.couponProviderIcon, (ImageView) viewHolder.iconView);

        //到期时间
        String expirationDate = dateFormat.format(Long.valueOf(coupon.effectiveEndTime));
        // The coupon_out_of_date string receives the formatted end date as its format argument.
        viewHolder.expirationText.setText(context.getResources().getString(R.string.coupon_out_of_date, expirationDate));

        return convertView;
    }

    /**
     * Per-row holder that handles clicks on its row's item layout through the enclosing adapter's
     * context and presenter.
     */
    private class ExpiredCouponViewHolder implements View.OnClickListener{
        public RelativeLayout rootLayout;
        public RelativeLayout itemLayout;
        public TextView nameText;
        public TextView businessName;
        public TextView expirationText;
        public TextView remarkText;
        public RoundedCornerImageView iconView;

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.rel_item:
                    if(!FastClickUtil.isFastClick()){
                        ExpiredCouponBean.CouponBean bean = (ExpiredCouponBean.CouponBean) v.getTag(R.id.rel_item);
                        // packageId and couponId are turned into strings by concatenation with an
                        // empty string, so id 12 is passed as "12".
                        callback.openMyCouponDetail(context,bean.packageId+"",bean.couponId+"");
                    }
                    break;
            }
        }
    }
}
