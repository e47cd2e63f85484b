/*
 * Set up through the SimpleTitleActivity hooks: findViewById reads the type from the intent and
 * shapes the form, and setListener wires the two buttons. The send button delegates to an
 * SmsCodeSender tied to that button; the sender owns the countdown and is released in onDestroy.
 * submit checks the phone and the code locally, and also the password length for a reset, before
 * making one request. The answer then decides whether the screen returns a result to its caller or
 * reopens sign-in.
 */
package com.ralvodor.module.login.verification;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.LoginActivity;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;

import base.app.util.SharedPrefs;

/**
 * Proves a phone with a texted code. VERIFICATON_TYPE 1: the forgotten password is replaced (the
 * phone comes from "mobile"), then sign-in opens again. 3: the account's phone becomes the new
 * one, returned as result 1003 with "phone".
 */
public class PhoneVerificationActivity extends SimpleTitleActivity {

    public static final int TYPE_RESET_PASSWORD = 1;
    public static final int TYPE_CHANGE_PHONE = 3;
    public static final int RESULT_PHONE_CHANGED = 1003;

    private int type;
    private EditText phoneEdit;
    private EditText codeEdit;
    private EditText passwordEdit;
    private SmsCodeSender codeSender;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_phone_form);
    }

    @Override
    protected void findViewById() {
        // A missing type falls back to reset, and any value other than 3 is also handled as a
        // reset.
        type = getIntent().getIntExtra("VERIFICATON_TYPE", TYPE_RESET_PASSWORD);
        boolean changePhone = type == TYPE_CHANGE_PHONE;
        setupTitle(changePhone ? R.string.account_change_phone_title : R.string.account_reset_title);
        phoneEdit = (EditText) findViewById(R.id.edit_username);
        codeEdit = (EditText) findViewById(R.id.edit_content);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        TextView tip = (TextView) findViewById(R.id.text_tip);
        tip.setText(changePhone ? getString(R.string.account_change_phone_tip) : "");
        tip.setVisibility(changePhone ? View.VISIBLE : View.GONE);
        // Changing the phone hides the password field and its text is never sent; a reset hides
        // the tip instead.
        passwordEdit.setVisibility(changePhone ? View.GONE : View.VISIBLE);
        if (!changePhone) {
            String mobile = getIntent().getStringExtra("mobile");
            // Only a reset prefills the phone, placing the cursor after the last digit.
            phoneEdit.setText(mobile == null ? "" : mobile);
            phoneEdit.setSelection(phoneEdit.length());
        }
        codeSender = new SmsCodeSender(this, (TextView) findViewById(R.id.btn_send));
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            // The code type follows the screen: "phone" for a change, "reset" for anything else.
            // SmsCodeSender.send itself refuses an invalid number.
            codeSender.send(phone(), type == TYPE_CHANGE_PHONE ? SmsCodeSender.TYPE_CHANGE_PHONE
                    : SmsCodeSender.TYPE_RESET, null);
        } else if (id == R.id.btn_ok) {
            submit();
        } else {
            super.onClick(v);
        }
    }

    private String phone() {
        return phoneEdit.getText().toString().trim();
    }

    private void submit() {
        final String phone = phone();
        String code = codeEdit.getText().toString().trim();
        // The password is not trimmed, so spaces count toward its length.
        String password = passwordEdit.getText().toString();
        // The number must be 11 digits starting with 1, as checked by SmsCodeSender.isMobile.
        if (!SmsCodeSender.isMobile(phone)) {
            ToastUtil.show(this, R.string.forgetpwd_err2);
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(this, R.string.account_code_empty);
            return;
        }
        RequestParams params = new RequestParams();
        params.setShowLoading(this, true);
        params.put("mobile", phone);
        params.put("code", code);
        int endpoint;
        if (type == TYPE_CHANGE_PHONE) {
            endpoint = R.string.parent_account_phone_update;
        } else {
            // Allowed lengths are 6 to 16 inclusive. For example, a 5-character password shows
            // account_password_short and no request is made.
            if (password.length() < 6 || password.length() > 16) {
                ToastUtil.show(this, R.string.account_password_short);
                return;
            }
            // A reset happens before sign-in, so this request skips the login check.
            params.setCheckLogin(false);
            params.put("password", password);
            endpoint = R.string.parent_account_password_reset;
        }
        HttpManager.getInstance().request(endpoint, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                BaseBean result = JsonUtil.fromJson(response, BaseBean.class);
                // A missing body, a failed parse or a non-success answer all show the server's
                // errmsg if there is one, otherwise the generic message.
                if (result == null || !result.isSuccess()) {
                    ToastUtil.show(PhoneVerificationActivity.this, result != null && !TextUtils.isEmpty(result.errmsg)
                            ? result.errmsg : getString(R.string.connect_failuer_toast));
                } else if (type == TYPE_CHANGE_PHONE) {
                    // The new phone is stored under "mobile" before the result goes back to the
                    // caller.
                    SharedPrefs.putString("mobile", phone);
                    ToastUtil.show(PhoneVerificationActivity.this, R.string.account_phone_changed);
                    setResult(RESULT_PHONE_CHANGED, new Intent().putExtra("phone", phone));
                    finish();
                } else {
                    ToastUtil.show(PhoneVerificationActivity.this, R.string.account_done_ok);
                    // The tab extra is passed on only when the intent carried one; -1 marks it as
                    // absent.
                    openLogin(PhoneVerificationActivity.this, phone, getIntent().getIntExtra("FRAGMENT_TAB_TYPE", -1));
                    finish();
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                ToastUtil.show(PhoneVerificationActivity.this, R.string.connect_failuer_toast);
            }
        });
    }

    /** Back to sign-in with this phone filled in. */
    public static void openLogin(android.app.Activity activity, String phone, int tabType) {
        // The phone travels through SharedPrefs rather than the intent, which carries only
        // enterNumber and, when given, the tab.
        SharedPrefs.putString("mobile", phone);
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("enterNumber", true);
        if (tabType >= 0) {
            intent.putExtra("FRAGMENT_TAB_TYPE", tabType);
        }
        // CLEAR_TOP together with SINGLE_TOP brings an existing LoginActivity back to the front
        // and drops the screens above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // Cancels any running countdown so the timer stops changing the button once the screen is
        // gone.
        codeSender.release();
        super.onDestroy();
    }
}
