/*
 * Lets a parent bind an attendance card to one of their children. processBiz reads the child list
 * from the "baby" extra: with one child that child is fixed, and with several the name row opens
 * BabySelectActivity, whose result sets babyId in onActivityResult. A text watcher groups the
 * typed number as "1234 5678 90" while typing and deleting. Pressing bind strips the spaces,
 * requires a selected child and exactly ten characters, then sends the request. BindCardCallback
 * handles the reply and, on errcode 0, posts BindSuccessBean on EventBus and closes the screen.
 */
package com.ralvodor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.AttenceCardInfoBean;
import com.ralvodor.bean.BindSuccessBean;
import com.ralvodor.bean.UserHomeItemBean;
import com.ralvodor.dialog.TipDialog;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.view.RoundButton;
import com.ralvodor.view.TextFont;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class AttenceCardBindAct extends FrameBaseActivity {

    /**
     * BindCardCallback shows nothing for this errcode, while any other nonzero code opens a
     * TipDialog with the server message.
     */
    private static final int ERR_ALREADY_BOUND = 1004;
    private static final int ERR_CODE_7007 = 7007;
    private static final int ERR_CODE_8007 = 8007;
    private TextView titleText;
    private LinearLayout backButton;
    private RelativeLayout babyNameLayout;
    private TextView babyNameText;
    private TextFont arrowIcon;
    private EditText cardNumEdit;
    private RelativeLayout warnLayout;
    private RoundButton bindButton;

    /**
     * Its size decides in processBiz whether the name row works as a picker, and it is handed
     * unchanged to BabySelectActivity.
     */
    private List<UserHomeItemBean> babyList;
    /**
     * Set by processBiz for a single child or by onActivityResult after a pick. The bind click
     * sends nothing while it is empty.
     */
    private String babyId;
    /**
     * One callback instance serves every bind request from this screen.
     */
    private HttpCallback callback = new BindCardCallback();
    private AttenceCardInfoBean selectedCardInfo;
    private boolean pending = false;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_attencecard_bind);
    }

    @Override
    protected void findViewById() {
        titleText = (TextView) findViewById(R.id.title_bar_center_text);
        titleText.setText(R.string.attence_card_bind_title);
        backButton = (LinearLayout) findViewById(R.id.navi_bar_leftbtn);
        backButton.setVisibility(View.VISIBLE);
        babyNameLayout = (RelativeLayout) findViewById(R.id.rl_baby_name);
        babyNameText = (TextView) findViewById(R.id.tv_name);
        arrowIcon = (TextFont) findViewById(R.id.icon_go);
        arrowIcon.setText("R");
        cardNumEdit = (EditText) findViewById(R.id.edit_content);
        warnLayout = (RelativeLayout) findViewById(R.id.icon_warn);
        bindButton = (RoundButton) findViewById(R.id.btn_bind);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        babyNameLayout.setOnClickListener(this);
        warnLayout.setOnClickListener(this);
        bindButton.setOnClickListener(this);
        cardNumEdit.addTextChangedListener(new TextWatcher() {

            // Holds the text length before the current edit, recorded in beforeTextChanged, so
            // afterTextChanged can tell a deletion (shorter now) from an insertion.
            private int lastLength = 0;
            private String lastText = "";
            private int pendingCount = 0;
            private StringBuilder buffer = null;

            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
                lastLength = cardNumEdit.getText().toString().length();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Formatting runs only when the length lands exactly on 5 or 10, so a paste that
                // jumps past those lengths is left unspaced.
                int start = s.length();
                LogUtil.debug((Object) ("size=" + start + " lastlen=" + lastLength));
                // When shrinking to length 5 or 10 leaves a separator as the last character, it is
                // dropped as well. For example, deleting "5" from "1234 5" gives "1234 ", which
                // becomes "1234".
                if (lastLength > start) {
                    String edittext;
                    if (start == 5 && s.charAt(start - 1) == ' ') {
                        edittext = cardNumEdit.getText().toString();
                        String subString = edittext.substring(0, start - 1);
                        // setText re-enters this watcher with length 4 (or 9 below), which matches
                        // no branch, so the trimming happens once; setSelection puts the cursor
                        // back at the end.
                        cardNumEdit.setText(subString);
                        cardNumEdit.setSelection(subString.length());
                    }
                    if (start == 10 && s.charAt(start - 1) == ' ') {
                        edittext = cardNumEdit.getText().toString();
                        String subString = edittext.substring(0, start - 1);
                        cardNumEdit.setText(subString);
                        cardNumEdit.setSelection(subString.length());
                    }
                } else {
                    String edittext;
                    // Insertion moves the last character behind a new space: "12345" becomes "1234
                    // 5", and "1234 56789" becomes "1234 5678 9". A full number therefore shows as
                    // 12 characters, ten plus two spaces.
                    if (start == 5) {
                        edittext = cardNumEdit.getText().toString().substring(0, 4) + " " + cardNumEdit.getText().toString().substring(4, 5);
                        // The re-entrant call from setText sees length 6 (or 11 below), which no
                        // branch handles, so the watcher does not loop.
                        cardNumEdit.setText(edittext);
                        cardNumEdit.setSelection(edittext.length());
                    }
                    if (start == 10) {
                        edittext = cardNumEdit.getText().toString().substring(0, 9) + " " + cardNumEdit.getText().toString().substring(9, 10);
                        cardNumEdit.setText(edittext);
                        cardNumEdit.setSelection(edittext.length());
                    }
                }
            }
        });
    }

    @Override
    protected void processBiz() {
        // With a null or empty list neither branch below runs, babyId stays empty, and binding is
        // refused until a child is picked.
        babyList = getIntent().getParcelableArrayListExtra("baby");
        if (babyList != null && babyList.size() > 1) {
            babyNameLayout.setClickable(true);
            arrowIcon.setVisibility(View.VISIBLE);
        } else if (babyList != null && babyList.size() == 1) {
            babyNameLayout.setClickable(false);
            babyNameText.setText(babyList.get(0).checkinClassBean.babyName);
            babyId = babyList.get(0).checkinClassBean.babyId;
            arrowIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void refresh(Object... param) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_baby_name:
                Intent intent = new Intent();
                // The cast holds because babyList came from getParcelableArrayListExtra, which
                // returns an ArrayList.
                intent.putParcelableArrayListExtra("baby", (ArrayList<? extends Parcelable>) babyList);
                intent.setClass(AttenceCardBindAct.this, BabySelectActivity.class);
                startActivityForResult(intent, 0);
                break;
            case R.id.icon_warn:
                MobclickAgent.onEvent(this, "event_card_bind_tip");
                String info = getResources().getString(R.string.attence_card_bind_tip3);
                new TipDialog(this, 1, info);
                break;
            case R.id.btn_bind:
                MobclickAgent.onEvent(this, "event_card_bind");
                String cardNum = cardNumEdit.getText().toString();
                // Removing the watcher's spaces means only card characters are counted. For
                // example, "1234 5678 90" becomes "1234567890", length 10, which is sent, while
                // any other nonzero length shows the illegal-number toast.
                String newCardNum = cardNum.replaceAll(" ", "");
                LogUtil.debug((Object) ("cardNum=" + newCardNum + " len=" + newCardNum.length()));
                // Checks run in this order: a selected child first, then a non-empty number, then
                // the length.
                if (TextUtils.isEmpty(babyId)) {
                    ToastUtil.show(this, R.string.attence_baby_select_tip);
                } else {
                    if (!TextUtils.isEmpty(newCardNum)) {
                        if (newCardNum.length() == 10) {
                            bindCard(newCardNum);
                        } else {
                            ToastUtil.show(this, R.string.attence_card_num_illegal);
                        }
                    } else {
                        ToastUtil.show(this, R.string.attence_card_num_empty);
                    }
                }
                break;
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            default:
                break;
        }
    }

    private void bindCard(String cardNum) {
        RequestParams params = new RequestParams();
        params.put("cardnum", cardNum);
        params.put("babyid", babyId);
        params.setShowLoading(false);
        // The response reaches BindCardCallback, whose switch matches statusCode against this same
        // resource id.
        HttpManager.getInstance().request(R.string.parent_card_bind_card, params, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // The picker returns an AttenceCardInfoBean under "baby". Its babyid is turned into a
            // string by concatenation because babyId is sent as a request parameter.
            selectedCardInfo = data.getParcelableExtra("baby");
            if (selectedCardInfo != null) {
                babyNameText.setText(selectedCardInfo.baby_name);
                babyId = "" + selectedCardInfo.babyid;
                LogUtil.debug((Object) ("onActivityResult-->infoBean=" + selectedCardInfo));
            } else {
                // Only the label is reset here, so babyId keeps any earlier selection.
                babyNameText.setText(R.string.attence_card_detail_name);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class BindCardCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int statusCode, String content) {
            BaseBean baseBean = JsonUtil.fromJson(content, BaseBean.class);
            // If the content does not parse, errorCode becomes -1 and errorMsg null, which lands
            // in the TipDialog branch.
            int errorCode = baseBean == null ? -1 : baseBean.errcode;
            String errorMsg = baseBean == null ? null : baseBean.errmsg;
            switch (statusCode) {
                case R.string.parent_card_bind_card:
                    if (errorCode == 0) {// 绑定成功
                        ToastUtil.show(getApplicationContext(), R.string.attence_card_bind_success);
                        // EventBus subscribers are told of the new binding before this screen
                        // closes.
                        EventBus.post(new BindSuccessBean());
                        finish();
                    } else if (errorCode == ERR_ALREADY_BOUND) { // 不做提示

                    } else { // 绑定失败，请稍后重试...
                        new TipDialog(AttenceCardBindAct.this, 0, errorMsg);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onFailure(int statusCode, Throwable throwable) {
            // Transport failures only show a toast, and the screen stays open so the user can
            // press bind again.
            ToastUtil.show(AttenceCardBindAct.this, "由于网络原因，绑定卡片失败，请稍后重试...");
        }
    }
}
