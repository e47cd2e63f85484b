/*
 * Shows the user's course coupons and opens a coupon's link when its row is tapped. getView reuses
 * rows through a holder, tags the item layout with the course and then calls bindCourseCoupon.
 * That method fills text and icon, formats dates and sets visibilities from effectState and the
 * time fields. Tapping a row that is not expired and has a non-empty url opens it through
 * UrlRouter, with canSetTitleAuto=true appended to the query.
 */
package com.ralvodor.module.coupon.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.CourseCouponBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.UrlRouter;
import com.imageloader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * @desc 课程优惠券适配器
 */

public class CourseCouponAdapter extends BaseAdapter {
    private List<CourseCouponBean.CourseCoupon> courses;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Formats by calendar day in the device's default time zone, so comparing two formatted
     * strings compares days, not exact times.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    public CourseCouponAdapter(Context context, List<CourseCouponBean.CourseCoupon> couponCourses) {
        this.context = context;
        this.courses = couponCourses;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return courses == null ? 0 : courses.size();
    }

    @Override
    public Object getItem(int position) {
        return courses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CourseCouponViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new CourseCouponViewHolder();
            convertView = inflater.inflate(R.layout.layout_user_course_coupon_item, null);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rel_item);
            viewHolder.stateLayout = (RelativeLayout) convertView.findViewById(R.id.rel_coupon_state);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.tv_coupon_name);
            viewHolder.businessName = (TextView) convertView.findViewById(R.id.tv_business_name);
            viewHolder.remarkText = (TextView) convertView.findViewById(R.id.tv_coupon_remark);
            viewHolder.expirationText = (TextView) convertView.findViewById(R.id.tv_expiration_date);
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.tv_coupon_state);
            viewHolder.iconView = (RoundedCornerImageView) convertView.findViewById(R.id.iv_business_icon);
            viewHolder.expiredIcon = (ImageView) convertView.findViewById(R.id.iv_expired_icon);
            viewHolder.newIcon = (ImageView) convertView.findViewById(R.id.iv_new_icon);
            viewHolder.dividerLine = convertView.findViewById(R.id.vertical_line);
            viewHolder.itemLayout.setOnClickListener(viewHolder);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CourseCouponViewHolder) convertView.getTag();
        }
        // Set on every bind so a recycled row clicks through to the course at its current
        // position.
        viewHolder.itemLayout.setTag(R.id.rel_item, courses.get(position));
        bindCourseCoupon(viewHolder, position);
        return convertView;
    }


    private void bindCourseCoupon(CourseCouponViewHolder viewHolder, int position) {
        CourseCouponBean.CourseCoupon course = courses.get(position);
        // effectState 为 2 表示已过期
        boolean isExpired = course.effectState == 2;

        //coupon name
        viewHolder.nameText.setText(course.title);
        // business name
        viewHolder.businessName.setText(course.subtitle);
        // remark
        viewHolder.remarkText.setText(course.tailText);
        // icon
        ImageLoader.displayImage(this.context, (Object) course.photo, (ImageView) viewHolder.iconView);
        // new icon
        String now = dateFormat.format(new Date(System.currentTimeMillis()));
        String exchange = dateFormat.format(new Date(course.exchangeTime));
        String end = dateFormat.format(new Date(course.endTime));
        // The new badge shows only on the first row, when not expired, and when exchangeTime falls
        // on today's date. For example, an exchange at 09:00 checked at 21:00 the same day gives
        // equal strings and the badge shows; an exchange late yesterday hides it.
        viewHolder.newIcon.setVisibility(position == 0 && !isExpired && TextUtils.equals(now, exchange) ? View.VISIBLE : View.GONE);
        //expiredTime
        viewHolder.expirationText.setText(context.getResources().getString(R.string.coupon_deadline, end));
        viewHolder.expirationText.setTextColor(context.getResources().getColor(R.color._999999));
        //expired icon
        viewHolder.expiredIcon.setVisibility(isExpired ? View.VISIBLE : View.GONE);
        //state
        viewHolder.stateText.setVisibility(isExpired ? View.GONE : View.VISIBLE);
        // hide divider line when expired
        viewHolder.dividerLine.setVisibility(isExpired ? View.GONE : View.VISIBLE);

    }

    /**
     * 优惠券生效时间 过期时间时间戳
     */
    private boolean isBetweenOneAndTwoDays(long effectiveTime, long effectiveEndTime) {
        boolean result = false;
        if (effectiveEndTime > effectiveTime) {
            long duration = effectiveEndTime - effectiveTime;
            if (duration > (24 * 60 * 60 * 1000) && duration < (2 * 24 * 60 * 60 * 1000)) {
                result = true;
            }
        }
        return result;
    }


    private class CourseCouponViewHolder implements View.OnClickListener {
        public RelativeLayout stateLayout;
        public RelativeLayout itemLayout;
        public TextView nameText;
        public TextView stateText;
        public TextView businessName;
        public TextView expirationText; //有效期
        public TextView remarkText;
        public RoundedCornerImageView iconView;
        public ImageView expiredIcon;
        public ImageView newIcon;
        public View dividerLine;

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rel_item:
                    if (!FastClickUtil.isFastClick()) {
                        // Reads the course stored on the row by the latest getView call.
                        CourseCouponBean.CourseCoupon course = (CourseCouponBean.CourseCoupon) v.getTag(R.id.rel_item);
                        boolean isExpired = course.effectState == 2;

                        if (course != null && !isExpired && !TextUtils.isEmpty(course.url)) {
                            Uri uri = Uri.parse(course.url);
                            String schema = uri.buildUpon().appendQueryParameter("canSetTitleAuto", "true").build().toString();
                            UrlRouter.open(context, schema);
                        }
                    }
                    break;
            }

        }
    }
}
