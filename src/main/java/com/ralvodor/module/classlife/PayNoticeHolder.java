/*
 * Binds one payment-reminder row showing the title and fee, hides its divider on the adapter's
 * last position, and on tap opens the stored URL and records an analytics event.
 */
package com.ralvodor.module.classlife;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.adapter.ClassListAdapter;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.parseBean.PayNoticeParseBean;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.UrlRouter;

/*** 缴费提醒  */
public class PayNoticeHolder extends BaseViewHolder<ClassLifeBean> implements View.OnClickListener {

    public View payItemView;
    public TextView titleView, feeView;
    public View dividerView;

    /**
     * Taken from the last bound payData; a tap does nothing while it is null or empty.
     */
    public String payUrl;

    private ClassListAdapter adapter;

    public PayNoticeHolder(View itemView) {
        super(itemView);
        titleView = (TextView) itemView.findViewById(R.id.tv_pay_notice_text);
        feeView = (TextView) itemView.findViewById(R.id.tv_pay_value);
        dividerView = itemView.findViewById(R.id.view_line);
        payItemView = itemView.findViewById(R.id.view_pay_notice_item);
        payItemView.setOnClickListener(this);
    }

    @Override
    public void setAdapter(ClassListAdapter<ClassLifeBean> adapter, Object... args) {
        this.adapter = adapter;
    }

    @Override
    public void bind(int position, ClassLifeBean data) {
        PayNoticeParseBean.PayNoticeData payData = data.payData;
        // Null payData leaves the texts and payUrl as the previous bind set them.
        if (payData != null) {
            titleView.setText(payData.itemTitle);
            feeView.setText(payData.totalFee);
            payUrl = payData.url;
        }
        // setAdapter must run before bind, since the adapter is read here to find the last row.
        if (adapter.isLast(position)) {
            dividerView.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.view_pay_notice_item:
                if (!TextUtils.isEmpty(payUrl)) {
                    Context context = v.getContext();
                    UrlRouter.open(context, payUrl);
                    EventTracker2.getInstance().trackEvent(context, context.getString(R.string.event_tuition_pay));
                }
                break;
        }
    }
}
