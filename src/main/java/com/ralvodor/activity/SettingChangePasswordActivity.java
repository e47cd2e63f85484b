/*
 * Reuses the simple-edit layout for three password fields and sends the change once local checks
 * pass. findViewById relabels and reveals the three inputs, setListener wires the OK button, and
 * submit validates the input and posts the old and new passwords. Success shows a toast and closes
 * the screen. A server error message, an unparseable reply or a network failure each show a toast
 * without closing.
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
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;

/**
 * Changes the password: the current one and the new one (twice).
 */
public class SettingChangePasswordActivity extends SimpleTitleActivity {

    private EditText oldEdit;
    private EditText newEdit;
    private EditText againEdit;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_simple_edit);
    }

    @Override
    protected void findViewById() {
        setupTitle(R.string.account_change_password_title);
        // Only a non-empty "backString" replaces the back button's text.
        String back = getIntent().getStringExtra("backString");
        if (!TextUtils.isEmpty(back)) {
            ((TextView) findViewById(R.id.navi_bar_leftbtn)).setText(back);
        }
        oldEdit = (EditText) findViewById(R.id.edit);
        oldEdit.setHint(R.string.account_old_password_hint);
        // The old and repeated fields are masked here; newEdit keeps the input type set in the
        // layout.
        oldEdit.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        newEdit = (EditText) findViewById(R.id.edit_password);
        newEdit.setHint(R.string.account_password_hint);
        newEdit.setVisibility(View.VISIBLE);
        againEdit = (EditText) findViewById(R.id.edit_content);
        againEdit.setHint(R.string.account_password_again_hint);
        againEdit.setSingleLine(true);
        againEdit.setInputType(android.text.InputType.TYPE_CLASS_TEXT | android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD);
        againEdit.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            submit();
        } else {
            super.onClick(v);
        }
    }

    private void submit() {
        String old = oldEdit.getText().toString();
        String password = newEdit.getText().toString();
        // The checks run in order and stop at the first failure, so at most one toast shows.
        if (TextUtils.isEmpty(old)) {
            ToastUtil.show(this, R.string.account_old_password_hint);
            return;
        }
        // The new password must be 6 to 16 characters inclusive: "abc12" (5) is rejected and
        // "abc123" (6) accepted; the old password gets only an emptiness check.
        if (password.length() < 6 || password.length() > 16) {
            ToastUtil.show(this, R.string.account_password_short);
            return;
        }
        // The repeat is compared exactly, without trimming, and both passwords are sent untrimmed.
        if (!password.equals(againEdit.getText().toString())) {
            ToastUtil.show(this, R.string.account_password_mismatch);
            return;
        }
        RequestParams params = new RequestParams();
        params.setShowLoading(this, true);
        params.put("oldpassword", old);
        params.put("password", password);
        HttpManager.getInstance().request(R.string.parent_account_password_update, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                // A null result (unparseable reply) and a failure with an empty errmsg both fall
                // back to the generic connection toast.
                BaseBean result = JsonUtil.fromJson(response, BaseBean.class);
                if (result != null && result.isSuccess()) {
                    ToastUtil.show(SettingChangePasswordActivity.this, R.string.account_password_changed);
                    finish();
                } else {
                    ToastUtil.show(SettingChangePasswordActivity.this, result != null && !TextUtils.isEmpty(result.errmsg)
                            ? result.errmsg : getString(R.string.connect_failuer_toast));
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                ToastUtil.show(SettingChangePasswordActivity.this, R.string.connect_failuer_toast);
            }
        });
    }
}
