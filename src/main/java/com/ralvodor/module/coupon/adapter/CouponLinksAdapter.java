/*
 * Shows the external link entries of the coupon detail screen and reports taps on them. The
 * constructor starts with an empty list and resource 0, so items come through ArrayAdapter's own
 * add methods, and getView inflates each row itself. Every bound row carries its link bean and
 * position as id-keyed tags on the container. The adapter, as the shared click listener, reads
 * those tags to ask the view to open the link and to log an event for the first two positions.
 */
package com.ralvodor.module.coupon.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvodor.R;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.module.coupon.presenter.CouponDetailContract;
import com.ralvodor.parseBean.CouponDetailParseBean;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.FastClickUtil;

/**
 * @desc 优惠券详情外部链接适配器
 */

public class CouponLinksAdapter extends ArrayAdapter<CouponDetailParseBean.CouponLinksBean> implements View.OnClickListener {
    private LayoutInflater inflater;
    private CouponDetailContract.View callback;

    public CouponLinksAdapter(Context context, CouponDetailContract.View view) {
        // Resource 0 works here because getView is overridden and never relies on ArrayAdapter's
        // default row inflation.
        super(context, 0);
        this.callback = view;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponDetailParseBean.CouponLinksBean bean = getItem(position);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activity_coupon_detail_item, parent, false);
        }
        // 绑定数据
        ViewBinder.of(convertView).setText(R.id.tv_title, bean.linkTitle) // 标题
                .setText(R.id.tv_content, bean.linkContent) // 内容
                .setTag(R.id.rel_container, R.id.rel_container, bean) // 注册点击事件数据
                .setTag(R.id.rel_container, R.id.tv_tag, position) // tag
                .setBackgroundResource(R.id.rel_container, position == getCount() - 1 ? R.drawable.item_coupon_bottom : R.color.white) //item背景
                .setOnClickListener(R.id.rel_container, this)
                .getRootView();

        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (!FastClickUtil.isFastClick()) {
            callback.openLink((CouponDetailParseBean.CouponLinksBean) v.getTag(R.id.rel_container));

            // Unboxes the position tag set in getView. Only positions 0 and 1 log an event; later
            // links open without one.
            int position = (int) v.getTag(R.id.tv_tag);
            Context context = v.getContext();
            if (position == 0) {
                //优惠券变现:优惠券详情-外部连接第一条变现
                EventTracker2.getInstance();
                EventTracker2.trackEvent(context, context.getString(R.string.event_coupon_externallinkFirst));
            } else if (position == 1) {
                //优惠券变现:优惠券详情-外部连接第二条变现
                EventTracker2.getInstance();
                EventTracker2.trackEvent(context, context.getString(R.string.event_coupon_externallinkSecond));
            }
        }
    }
}
