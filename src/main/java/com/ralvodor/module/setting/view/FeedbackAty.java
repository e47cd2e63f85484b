/*
 * Lets the user send the typed text and a contact, posted to the feedback endpoint. The intent
 * flag read while the views are set up chooses both the title and the "type" value sent with the
 * request. The send button is disabled while a request is in flight and enabled again on either
 * outcome. Only a confirmed success closes the screen, so the typed text survives a refusal.
 */
package com.ralvodor.module.setting.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;

import base.app.util.SharedPrefs;

/**
 * Sends the user's feedback (text and a way to reach them). With "isChatGag" it is an appeal
 * against a ban on replying.
 */
public class FeedbackAty extends SimpleTitleActivity {

    private EditText contentEdit;
    private EditText contactEdit;
    /**
     * Taken from the "isChatGag" extra, which defaults to false. It selects the title here and
     * sends "gag" instead of "normal" as the request type.
     */
    private boolean chatGag;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void findViewById() {
        chatGag = getIntent().getBooleanExtra("isChatGag", false);
        setupTitle(chatGag ? R.string.feedback_gag_title : R.string.feedback_title);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        contactEdit = (EditText) findViewById(R.id.phone_number);
        // The contact field starts with the saved "mobile" value, or empty if none is stored. The
        // user can still edit it before sending.
        contactEdit.setText(SharedPrefs.getString("mobile", ""));
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_send).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_send) {
            submit();
        } else {
            super.onClick(v);
        }
    }

    private void submit() {
        final String content = contentEdit.getText().toString().trim();
        // The check runs on trimmed text, so input of only spaces counts as empty. Focus returns
        // to the field and no request is made.
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(this, R.string.feedback_empty);
            contentEdit.requestFocus();
            return;
        }
        final View button = findViewById(R.id.btn_send);
        // Disabling the button stops a second tap from sending the same feedback twice. Both
        // callbacks must re-enable it, or the screen stays stuck.
        button.setEnabled(false);
        RequestParams params = new RequestParams();
        params.setShowLoading(this, true);
        params.put("content", content);
        params.put("contact", contactEdit.getText().toString().trim());
        params.put("type", chatGag ? "gag" : "normal");
        HttpManager.getInstance().request(R.string.parent_feedback_add, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                button.setEnabled(true);
                BaseBean result = JsonUtil.fromJson(response, BaseBean.class);
                if (result != null && result.isSuccess()) {
                    ToastUtil.show(FeedbackAty.this, R.string.feedback_sent);
                    finish();
                } else {
                    // Falls back to the generic connection message when the reply did not parse or
                    // its errmsg is empty. A blank toast is never shown.
                    ToastUtil.show(FeedbackAty.this, result != null && !TextUtils.isEmpty(result.errmsg)
                            ? result.errmsg : getString(R.string.connect_failuer_toast));
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                button.setEnabled(true);
                ToastUtil.show(FeedbackAty.this, R.string.connect_failuer_toast);
            }
        });
    }
}
