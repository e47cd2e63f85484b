/*
 * Runs two flows over one phone-form screen, chosen by the "loginFirst" extra: signing up with a
 * texted code, or confirming a first sign-in and setting a new password. The flag picks the title
 * and tip, the SMS code type for the send button and the endpoint that submit posts to.
 * findViewById must run before processBiz and onClick, since both use phone, loginFirst and
 * codeSender. After a successful reply, the sign-in screen opens with the phone and this screen
 * closes.
 */
package com.ralvodor.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.login.verification.PhoneVerificationActivity;
import com.ralvodor.module.login.verification.SmsCodeSender;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;

/**
 * Second step of signing up for "phone": the texted code and a password create the account. With
 * "loginFirst" (an account's first sign-in) the code proves the phone and the password replaces
 * the initial one. Then sign-in opens with the phone.
 */
public class SignupVerifyCodeActivity extends SimpleTitleActivity {

    private String phone;
    private boolean loginFirst;
    private EditText codeEdit;
    private EditText passwordEdit;
    private SmsCodeSender codeSender;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_phone_form);
    }

    @Override
    protected void findViewById() {
        phone = getIntent().getStringExtra("phone");
        loginFirst = getIntent().getBooleanExtra("loginFirst", false);
        setupTitle(loginFirst ? R.string.account_verify_title : R.string.account_signup_title);
        ((TextView) findViewById(R.id.text_tip)).setText(loginFirst ? getString(R.string.account_first_login_tip)
                : getString(R.string.account_verify_tip, phone));
        EditText phoneEdit = (EditText) findViewById(R.id.edit_username);
        phoneEdit.setText(phone);
        // The number is shown but locked, so sending and submitting always use the intent's phone.
        phoneEdit.setEnabled(false);
        codeEdit = (EditText) findViewById(R.id.edit_content);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        // Here the sender drives the separate send button, leaving OK for submitting.
        codeSender = new SmsCodeSender(this, (TextView) findViewById(R.id.btn_send));
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_send).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        // The first sign-in has had no code yet: one is sent at once.
        if (loginFirst && !getIntent().getBooleanExtra("codeSent", false)) {
            codeSender.send(phone, SmsCodeSender.TYPE_BIND, null);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_send) {
            // Resending uses the flow's code type: TYPE_BIND for a first sign-in, TYPE_SIGNUP
            // otherwise.
            codeSender.send(phone, loginFirst ? SmsCodeSender.TYPE_BIND : SmsCodeSender.TYPE_SIGNUP, null);
        } else if (id == R.id.btn_ok) {
            submit();
        } else {
            super.onClick(v);
        }
    }

    private void submit() {
        // The code is trimmed but the password is not; e.g. " 1234 " is sent as "1234".
        String code = codeEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(code)) {
            ToastUtil.show(this, R.string.account_code_empty);
            return;
        }
        // The password must be 6 to 16 characters inclusive, so a 17-character password is
        // rejected before any request.
        if (password.length() < 6 || password.length() > 16) {
            ToastUtil.show(this, R.string.account_password_short);
            return;
        }
        RequestParams params = new RequestParams(false);
        params.setShowLoading(this, true);
        params.put("mobile", phone);
        params.put("code", code);
        params.put("password", password);
        // Both flows send the same mobile, code and password fields; only the endpoint differs.
        int endpoint = loginFirst ? R.string.parent_account_password_reset : R.string.parent_account_signup;
        HttpManager.getInstance().request(endpoint, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                BaseBean result = JsonUtil.fromJson(response, BaseBean.class);
                if (result != null && result.isSuccess()) {
                    ToastUtil.show(SignupVerifyCodeActivity.this, R.string.account_done_ok);
                    PhoneVerificationActivity.openLogin(SignupVerifyCodeActivity.this, phone, -1);
                    finish();
                } else {
                    // Falls back to the connection toast when the reply can't be parsed or has an
                    // empty errmsg; the screen stays open for another try.
                    ToastUtil.show(SignupVerifyCodeActivity.this, result != null && !TextUtils.isEmpty(result.errmsg)
                            ? result.errmsg : getString(R.string.connect_failuer_toast));
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                ToastUtil.show(SignupVerifyCodeActivity.this, R.string.connect_failuer_toast);
            }
        });
    }

    @Override
    protected void onDestroy() {
        codeSender.release();
        super.onDestroy();
    }
}
