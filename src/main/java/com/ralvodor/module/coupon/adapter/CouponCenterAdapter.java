/*
 * Feeds a list of coupon-center entries into a list view and turns taps on an entry into presenter
 * actions. getView inflates or reuses a row and caches its child views in a holder, which is also
 * the row's click listener. It stores the row's coupon as a tag on the item layout, then picks the
 * state label, its color and the count text from alreadyReceived, expired, userReceivedNum and the
 * remaining count. onClick reads the same tag back and sends users without a positive user id to
 * login. Otherwise it opens my coupons, opens the detail page or receives the coupon, based on the
 * same fields.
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
import com.ralvodor.bean.CouponCenterBean;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.module.coupon.presenter.CouponCenterPresenter;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.util.FastClickUtil;
import com.imageloader.ImageLoader;

import java.util.List;

/**
 * @desc 优惠券中心适配器
 */

public class CouponCenterAdapter extends BaseAdapter {
    /**
     * Kept as passed to the constructor; getCount treats null as empty, but getItem and getView
     * index it directly.
     */
    private List<CouponCenterBean.CouponBean> coupons;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Target of the openMyCoupons, openCouponDetail and receiveCoupon calls made from row clicks.
     */
    private CouponCenterPresenter callback;

    public CouponCenterAdapter(Context context, List<CouponCenterBean.CouponBean> coupons, CouponCenterPresenter callback) {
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
        CouponCenterViewHolder viewHolder = null;

        // A new row is inflated and its children looked up once; reused rows get the holder back
        // from the view tag. Inflating with a null parent means the parent's layout params are not
        // applied to the row root.
        if (convertView == null) {
            viewHolder = new CouponCenterViewHolder();
            convertView = inflater.inflate(R.layout.layout_coupon_center_item, null);
            viewHolder.stateLayout = (RelativeLayout) convertView.findViewById(R.id.rel_coupon_state);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_item);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            viewHolder.businessName = (TextView) convertView.findViewById(R.id.tv_business_name);
            viewHolder.remarkText = (TextView) convertView.findViewById(R.id.tv_coupon_remark);
            viewHolder.countText = (TextView) convertView.findViewById(R.id.tv_coupon_num);
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.tv_coupon_state);
            viewHolder.iconView = (RoundedCornerImageView) convertView.findViewById(R.id.iv_business_icon);

            // The listener is attached once per holder, but it finds its coupon through the tag
            // set on every bind. Because of that, a recycled row acts on the coupon it currently
            // shows.
            viewHolder.itemLayout.setOnClickListener(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CouponCenterViewHolder) convertView.getTag();
        }
        // This must run on every bind, not only on inflate; otherwise a recycled row would click
        // through to the coupon it showed before.
        viewHolder.itemLayout.setTag(R.id.rel_item, coupons.get(position));
        CouponCenterBean.CouponBean coupon = coupons.get(position);
        viewHolder.nameText.setText(coupon.couponName);
        viewHolder.remarkText.setText(coupon.remark);
        viewHolder.businessName.setText(coupon.couponProviderName);
        ImageLoader.displayImage(this.context, (Object) coupon.couponProviderIcon, (ImageView) viewHolder.iconView);

        // alreadyReceived takes priority over expiry and counts: the row gets a grey detail label
        // and the already-taken count text.
        if (coupon.alreadyReceived) {
            viewHolder.stateText.setText(R.string.coupon_detail);
            viewHolder.stateText.setTextColor(context.getResources().getColor(R.color._999999));
            viewHolder.countText.setText(R.string.already_take_coupon);
        } else {
            // For an expired coupon, the user's receipt count decides between the detail label and
            // the offline label. The count text is cleared in the offline case so a recycled row
            // does not keep an old remaining string.
            if (coupon.expired) {
                if (coupon.userReceivedNum > 0) {
                    //已领取优惠券
                    viewHolder.stateText.setText(R.string.coupon_detail);
                    viewHolder.stateText.setTextColor(context.getResources().getColor(R.color._999999));
                    viewHolder.countText.setText(R.string.already_take_coupon);
                } else {
                    //优惠券已下线
                    viewHolder.stateText.setText(R.string.coupon_off_line);
                    viewHolder.stateText.setTextColor(context.getResources().getColor(R.color._999999));
                    viewHolder.countText.setText("");
                }
            } else {
                int total = coupon.total;
                int totalReceived = coupon.totalReceivedNum;
                int remaining = 0;  //剩余数量
                // Clamps at zero when more were received than the total. For example, total 1000
                // and received 900 give 100, while total 5 and received 7 give 0 instead of -2.
                if (total >= totalReceived) {
                    remaining = total - totalReceived;
                }
                int userReceivedNum = coupon.userReceivedNum;

                // 优惠券还在有效期内
                // 已领取，优惠券未领完,已领取件数
                if (userReceivedNum > 0 && remaining > 0) {
                    viewHolder.stateText.setText(R.string.continue_take_coupon);
                    viewHolder.stateText.setTextColor(context.getResources().getColor(R.color._ff560c));
                    viewHolder.countText.setText("剩余 " + remaining + " 张");
                } else if (userReceivedNum > 0 && remaining <= 0) {
                    //领取过优惠券,但是优惠券已领完
                    viewHolder.stateText.setText(R.string.coupon_detail);
                    viewHolder.stateText.setTextColor(context.getResources().getColor(R.color._999999));
                    viewHolder.countText.setText(R.string.already_take_coupon);
                } else if (userReceivedNum <= 0 && remaining > 0) {
                    //未领取过优惠券,优惠券未领完
                    viewHolder.stateText.setText(R.string.take_coupon);
                    viewHolder.stateText.setTextColor(context.getResources().getColor(R.color._ff560c));
                    viewHolder.countText.setText("剩余 " + remaining + " 张");
                } else if (userReceivedNum <= 0 && remaining <= 0) {
                    //未领取过优惠券,优惠券领完
                    viewHolder.stateText.setText(R.string.out_of_coupon);
                    viewHolder.stateText.setTextColor(context.getResources().getColor(R.color._999999));
                    viewHolder.countText.setText("");
                }
            }
        }
        return convertView;
    }

    /**
     * One holder per row view; it also handles clicks on that row's item layout, using the
     * enclosing adapter's context and callback.
     */
    private class CouponCenterViewHolder implements View.OnClickListener {
        public RelativeLayout stateLayout;
        public RelativeLayout itemLayout;
        public TextView nameText;
        public TextView stateText;
        public TextView businessName;
        public TextView countText;
        public TextView remarkText;
        public RoundedCornerImageView iconView;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rel_item:
                    // Taps that FastClickUtil reports as fast are ignored.
                    if (!FastClickUtil.isFastClick()) {
                        // 未登录时先去登录
                        if (LoginHelper.getUserId() <= 0) {
                            LoginHelper.startLogin(context, 1);
                            return;
                        }

                        CouponCenterBean.CouponBean coupon = (CouponCenterBean.CouponBean) v.getTag(R.id.rel_item);
                        int total = coupon.total;
                        int totalReceived = coupon.totalReceivedNum;
                        // Unlike getView, this value is not clamped, so received above total gives
                        // a negative number. That negative value lands in the same remaining <= 0
                        // branches as zero.
                        int remaining = total - totalReceived;
                        int userReceivedNum = coupon.userReceivedNum;

                        // 已经领取过优惠券
                        if (coupon.alreadyReceived) {
                            // 领取一张以上优惠券,进入我的优惠券
                            if (userReceivedNum > 1) {
                                callback.openMyCoupons(context);
                            } else { // 仅领取过一张优惠券，进入优惠券详情页面
                                callback.openCouponDetail(context, coupon.packageId + "", String.valueOf(coupon.receivedCouponIds.get(0)));
                            }
                            return;
                        }

                        // 优惠券已过期
                        if (coupon.expired) {
                            if (userReceivedNum > 1) {
                                // 领取一张以上优惠券,进入我的优惠券
                                callback.openMyCoupons(context);
                            } else {
                                if (userReceivedNum > 0) {    // 仅领取过一张优惠券，进入优惠券详情页面
                                    callback.openCouponDetail(context, coupon.packageId + "", String.valueOf(coupon.receivedCouponIds.get(0)));
                                } else {
                                    callback.openCouponDetail(context, coupon.packageId + "", null);
                                }
                            }
                            return;
                        }

                        // 未过期的优惠券

                        // 已领取，优惠券未领完
                        if (userReceivedNum > 0 && remaining > 0) {
                            callback.receiveCoupon(context, coupon.packageId);
                        }
                        // 已领取，优惠券领完
                        if (userReceivedNum > 0 && remaining <= 0) {
                            //领取过优惠券,但是优惠券已领完，进入优惠券详情页
                            // 领取一张以上优惠券,进入我的优惠券
                            if (userReceivedNum > 1) {
                                callback.openMyCoupons(context);
                            } else { // 仅领取过一张优惠券，进入优惠券详情页面
                                callback.openCouponDetail(context, coupon.packageId + "", String.valueOf(coupon.receivedCouponIds.get(0)));
                            }
                        }
                        // 未领取，优惠券未领完
                        if (userReceivedNum <= 0 && remaining > 0) {
                            callback.receiveCoupon(context, coupon.packageId);
                        }
                        // 未领取，优惠券领完
                        if (userReceivedNum <= 0 && remaining <= 0) {
                            callback.openCouponDetail(context, coupon.packageId + "", null);
                        }
                    }
                    break;
            }

        }
    }
}
