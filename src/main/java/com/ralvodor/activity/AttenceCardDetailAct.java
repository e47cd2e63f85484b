/*
 * Shows one bound attendance card and lets the parent unbind it. processBiz fills the views from
 * the AttenceCardInfoBean in the "baby" extra and disables the unbind button when the card is
 * marked as not unbindable. The unbind button opens a confirm dialog, and confirming sends
 * card_num and babyid to the server. UnbindCardCallback then reacts by errcode: on 0 it posts
 * UnbindSuccessBean and closes the screen, 8008 shows the server message, 1004 is ignored, and any
 * other code goes to HttpErrorHandler.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.AttenceCardInfoBean;
import com.ralvodor.bean.UnbindSuccessBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.view.RoundButton;
import com.imageloader.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

public class AttenceCardDetailAct extends FrameBaseActivity {

    /**
     * ERR_SHOW_MESSAGE marks replies whose errmsg is shown as a toast instead of going through
     * HttpErrorHandler.
     */
    private static final int ERR_NOT_BOUND = 1004;
    private static final int ERR_SHOW_MESSAGE = 8008;
    private TextView nameText;
    private RoundedCornerImageView avatarView;
    private TextView kindergartenText;
    private TextView classText;
    private TextView cardNumText;
    private TextView bindTimeText;
    private RoundButton unbindButton;
    private TextView titleText;
    private LinearLayout backButton;

    /**
     * Source of both the displayed fields and the unbind parameters. unbindCard sends nothing
     * while it is null.
     */
    private AttenceCardInfoBean cardInfo;
    /**
     * Kept as a field so the confirm listener can dismiss the dialog that showConfirmDialog
     * returned.
     */
    private AlertDialog unbindDialog;
    private HttpCallback callback = new UnbindCardCallback();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_attencecard_detail);
    }

    @Override
    protected void findViewById() {
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.attence_card_detail_title);
        backButton = (LinearLayout) findViewById(R.id.navi_bar_leftbtn);
        backButton.setVisibility(View.VISIBLE);
        nameText = (TextView) findViewById(R.id.tv_name);
        avatarView = (RoundedCornerImageView) findViewById(R.id.card_avatar);
        kindergartenText = (TextView) findViewById(R.id.tv_kindergarten);
        classText = (TextView) findViewById(R.id.tv_class);
        cardNumText = (TextView) findViewById(R.id.tv_cardnum);
        bindTimeText = (TextView) findViewById(R.id.tv_bindtime);
        unbindButton = (RoundButton) findViewById(R.id.btn_unbind);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        unbindButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // A missing extra leaves every view at its layout default and the button enabled, but
        // unbindCard will still send nothing.
        cardInfo = getIntent().getParcelableExtra("baby");
        if (cardInfo != null) {
            nameText.setText(cardInfo.baby_name);
            kindergartenText.setText(cardInfo.kindergarten_name);
            classText.setText(cardInfo.class_name);
            final String card_num_show = cardInfo.card_num_show;
            cardNumText.setText(card_num_show);
            String bind_time = cardInfo.bind_time;
            if (!TextUtils.isEmpty(bind_time)) {
                // Hyphens are replaced by slashes, so a date written with "-" separators is
                // displayed with "/".
                bind_time = bind_time.replaceAll("-", "/");
            }
            bindTimeText.setText(bind_time);
            ImageLoader2.getInstance().displayImage(cardInfo.baby_image, avatarView);
            // Only the exact string "0" disables the button; null or any other value leaves
            // unbinding allowed.
            if ("0".equals(cardInfo.can_unbind)) {
                unbindButton.setBackgroundColor(getResources().getColor(R.color.card_cannot_unbind));
                unbindButton.setEnabled(false);
            }
        }
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_unbind:
                showUnbindDialog();
                break;
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            default:
                break;
        }
    }

    private void showUnbindDialog() {
        String info = getString(R.string.attence_card_unbind_tip);
        // Without card info the tip string is shown unformatted; with it, baby_name fills the
        // string's placeholder.
        if (cardInfo != null) {
            info = getResources().getString(R.string.attence_card_unbind_tip, cardInfo.baby_name);
        }
        unbindDialog = DialogUtil.showConfirmDialog(this, info, null, R.string.btn_sure, R.string.cancel,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        MobclickAgent.onEvent(AttenceCardDetailAct.this, "event_card_unbind");
                        // The request is sent before the dialog is dismissed, and the reply
                        // arrives later through UnbindCardCallback.
                        unbindCard();
                        unbindDialog.dismiss();
                    }
                }, null);
    }

    private void unbindCard() {
        if (cardInfo == null) {
            return;
        }
        RequestParams params = new RequestParams();
        // The server receives card_num, while the screen shows card_num_show.
        params.put("cardnum", cardInfo.card_num);
        params.put("babyid", cardInfo.babyid);
        params.setShowLoading(false);
        HttpManager.getInstance().request(R.string.parent_card_unbind_card, params, callback);
    }

    private class UnbindCardCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int statusCode, String content) {
            BaseBean baseBean = JsonUtil.fromJson(content, BaseBean.class);
            // An unparsable reply gives errorCode -1 and a null message, which falls through to
            // HttpErrorHandler.
            int errorCode = baseBean == null ? -1 : baseBean.errcode;
            String errMsg = baseBean == null ? null : baseBean.errmsg;
            switch (statusCode) {
                case R.string.parent_card_unbind_card:
                    if (errorCode == 0) {// 解绑卡片成功
                        ToastUtil.show(getApplicationContext(), R.string.attence_card_unbind_success);
                        // EventBus subscribers learn of the unbinding before this screen closes.
                        EventBus.post(new UnbindSuccessBean());
                        finish();
                    } else if (errorCode == ERR_NOT_BOUND) {// 不做提示
                    } else if (errorCode == ERR_SHOW_MESSAGE) {// 弹提示语句

                        ToastUtil.show(AttenceCardDetailAct.this, errMsg);
                    } else {// 解绑失败，请稍后重试...
                        HttpErrorHandler.handle(AttenceCardDetailAct.this, errorCode, errMsg);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Throwable throwable) {
            // Network failures only show a toast, and the dialog is already gone, so the user must
            // press unbind again to retry.
            ToastUtil.show(AttenceCardDetailAct.this, "由于网络原因，解绑失败，请稍后重试...");
        }
    }
}
