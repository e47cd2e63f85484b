/*
 * Drives the coupon overlay of a post page through four states: the entry button, the
 * received-coupon card, the tip card, and hidden. setShowState is the single place that turns a
 * state into visibility. It downgrades the entry state to hidden when the presenter reports no
 * coupons left. The fill methods set the card's contents and then switch state, and onClick reads
 * the current state to decide what the shared action button does. The presenter is built with this
 * object as its view, before the first setShowState call.
 */
package com.ralvodor.module.coupon.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvodor.R;
import com.ralvodor.module.coupon.presenter.SocialCouponPresenter;
import com.ralvodor.module.coupon.presenter.contract.SocialCouponContract;

/**
 * 帖子页上的领券浮层（activity_topic_detail_coupon）：右下角的领券入口，以及领取结果的卡片。
 * The layout covers the page; only the entry and, while shown, the card take touches.
 */
public class CouponHelper implements View.OnClickListener {

    /** 有可领取的优惠券：显示领券入口 */
    public static final int STATE_ENTRY = 0;
    /** 显示领到的优惠券 */
    public static final int STATE_RECEIVED = 1;
    /** 显示领取提示（已领完、已结束、已领过） */
    public static final int STATE_TIP = 2;
    /** 没有可领取的优惠券：全部隐藏 */
    public static final int STATE_HIDDEN = 3;

    /**
     * The root of the overlay; it is set to GONE as a whole in STATE_HIDDEN.
     */
    public final View itemView;
    private final SocialCouponContract presenter;

    private final TextView entryView;
    private final View maskView;
    private final View panelView;
    private final ImageView iconView;
    private final TextView titleView;
    private final TextView nameView;
    private final TextView providerView;
    private final TextView textView;
    private final TextView actionView;
    private final TextView detailView;

    /**
     * The state after any downgrade; onClick reads it to choose what the action button does.
     */
    private int state = STATE_HIDDEN;

    public CouponHelper(View itemView) {
        this.itemView = itemView;
        entryView = (TextView) itemView.findViewById(R.id.topic_coupon_entry);
        maskView = itemView.findViewById(R.id.topic_coupon_mask);
        panelView = itemView.findViewById(R.id.topic_coupon_panel);
        iconView = (ImageView) itemView.findViewById(R.id.topic_coupon_icon);
        titleView = (TextView) itemView.findViewById(R.id.topic_coupon_title);
        nameView = (TextView) itemView.findViewById(R.id.topic_coupon_name);
        providerView = (TextView) itemView.findViewById(R.id.topic_coupon_provider);
        textView = (TextView) itemView.findViewById(R.id.topic_coupon_text);
        actionView = (TextView) itemView.findViewById(R.id.topic_coupon_action);
        detailView = (TextView) itemView.findViewById(R.id.topic_coupon_detail);

        entryView.setOnClickListener(this);
        // The mask and the close button both return to the entry, or to hidden when none are left.
        maskView.setOnClickListener(this);
        actionView.setOnClickListener(this);
        detailView.setOnClickListener(this);
        itemView.findViewById(R.id.topic_coupon_close).setOnClickListener(this);

        presenter = new SocialCouponPresenter(this);
        setShowState(STATE_HIDDEN);
    }

    /**
     * 取帖子上可领取的优惠券；有可领的才显示入口。
     */
    public void loadCoupon(String postId) {
        // Hides first so the previous post's entry or card does not linger; an empty id leaves
        // everything hidden and makes no request.
        setShowState(STATE_HIDDEN);
        if (!TextUtils.isEmpty(postId)) {
            presenter.loadCoupons(postId);
        }
    }

    /**
     * @param state STATE_ENTRY, STATE_RECEIVED, STATE_TIP or STATE_HIDDEN
     */
    public void setShowState(int state) {
        this.state = state;
        // Example: the card of the last coupon is closed, asking for STATE_ENTRY, with a remaining
        // count of 0, so the state becomes STATE_HIDDEN and the whole overlay is hidden.
        if (state == STATE_ENTRY && presenter != null && presenter.getRemainingCount() <= 0) {
            this.state = STATE_HIDDEN;
        }
        // The mask and the card show together, only for the received and tip states.
        boolean panel = this.state == STATE_RECEIVED || this.state == STATE_TIP;
        itemView.setVisibility(this.state == STATE_HIDDEN ? View.GONE : View.VISIBLE);
        maskView.setVisibility(panel ? View.VISIBLE : View.GONE);
        panelView.setVisibility(panel ? View.VISIBLE : View.GONE);
        entryView.setVisibility(this.state == STATE_ENTRY ? View.VISIBLE : View.GONE);
        if (this.state == STATE_ENTRY) {
            // The entry label is formatted with the remaining count each time the entry is shown.
            entryView.setText(getContext().getString(R.string.topic_coupon_entry, presenter.getRemainingCount()));
        }
    }

    /**
     * 领取失败或不能再领时的提示，可以去领券中心。
     */
    public void showReceiveTip(String title, String tip) {
        titleView.setText(title);
        textView.setText(tip);
        textView.setVisibility(View.VISIBLE);
        // The coupon-specific views are hidden, and the action becomes a link to the coupon
        // center, since STATE_TIP routes it there.
        iconView.setVisibility(View.GONE);
        nameView.setVisibility(View.GONE);
        providerView.setVisibility(View.GONE);
        actionView.setVisibility(View.VISIBLE);
        actionView.setText(R.string.coupon_center_titile);
        detailView.setVisibility(View.GONE);
        setShowState(STATE_TIP);
    }

    /**
     * 领到一张优惠券：显示它，还有可领的时候可以继续领。
     */
    public void showReceivedCoupon(String icon, String name, String providerName, String expiredText) {
        titleView.setText(R.string.coupon_get_sucess);
        iconView.setVisibility(View.VISIBLE);
        Glide.with(getContext()).load(icon).into(iconView);
        nameView.setVisibility(View.VISIBLE);
        nameView.setText(name);
        providerView.setVisibility(View.VISIBLE);
        providerView.setText(providerName);
        textView.setVisibility(View.VISIBLE);
        textView.setText(expiredText);
        detailView.setVisibility(View.VISIBLE);
        // "Continue" appears only while the presenter still counts coupons; otherwise the card can
        // only be closed or opened for details.
        if (presenter.getRemainingCount() > 0) {
            actionView.setVisibility(View.VISIBLE);
            actionView.setText(R.string.continue_take_coupon);
        } else {
            actionView.setVisibility(View.GONE);
        }
        setShowState(STATE_RECEIVED);
    }

    private Context getContext() {
        return itemView.getContext();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.topic_coupon_entry) {
            presenter.receiveNextCoupon();
        } else if (id == R.id.topic_coupon_action) {
            // The same button opens the coupon center in the tip state and takes the next coupon
            // in the received state.
            if (state == STATE_TIP) {
                presenter.openCouponCenter();
            } else {
                presenter.receiveNextCoupon();
            }
        } else if (id == R.id.topic_coupon_detail) {
            presenter.openSocialDetail();
        } else if (id == R.id.topic_coupon_close || id == R.id.topic_coupon_mask) {
            setShowState(STATE_ENTRY);
        }
    }
}
