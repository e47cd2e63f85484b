/*
 * Shows the reply being answered above a four-line input and posts the user's answer to one of two
 * endpoints. The "isReplyHuati" extra is read once in findViewById and later chooses the endpoint
 * and its ids in send. The reply's own id always goes out as "quoteid". While a request is in
 * flight the send button stays disabled. A successful send hands the trimmed text back to the
 * caller and closes the screen; any other outcome toasts and leaves the input in place for another
 * try.
 */
package com.ralvodor.activity;

import android.content.Intent;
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
 * Answers a reply from the message list: shows it ("huatiReplyName", "huatiReplyContent") and
 * sends the answer to it ("replyid") under the class post ("timelineid", "checkinid") or, with
 * "isReplyHuati", under the community post ("post_id"). Sent returns result 999 with
 * "replyContent".
 */
public class ClassChatDetailReplyAcitivity extends SimpleTitleActivity {

    private EditText contentEdit;
    /**
     * Read once from the intent; false, meaning a class post, when the extra is absent.
     */
    private boolean topic;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_simple_edit);
    }

    @Override
    protected void findViewById() {
        setupTitle(R.string.reply);
        topic = getIntent().getBooleanExtra("isReplyHuati", false);
        TextView quoted = (TextView) findViewById(R.id.text_tip);
        quoted.setText(getString(R.string.chatdetail_reply_row, nonNull(getIntent().getStringExtra("huatiReplyName")),
                nonNull(getIntent().getStringExtra("huatiReplyContent"))));
        quoted.setVisibility(View.VISIBLE);
        // The shared layout's single-line field is hidden; the answer is typed into the multi-line
        // edit_content instead.
        findViewById(R.id.edit).setVisibility(View.GONE);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        contentEdit.setVisibility(View.VISIBLE);
        contentEdit.setMinLines(4);
        // The hint is built from the same name as the quoted row, so a missing name gives an empty
        // slot in both.
        contentEdit.setHint(getString(R.string.chatreply_hint, nonNull(getIntent().getStringExtra("huatiReplyName"))));
        ((TextView) findViewById(R.id.btn_ok)).setText(R.string.send);
    }

    /**
     * Keeps a missing extra from being formatted into the text as the word "null".
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            send();
        } else {
            super.onClick(v);
        }
    }

    private void send() {
        // Trimmed before the check, so input of spaces only counts as empty and nothing is sent.
        final String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(this, R.string.chatreply_content_empty);
            return;
        }
        final View button = findViewById(R.id.btn_ok);
        // Disabled so a second tap cannot post the same answer twice; both callbacks enable it
        // again.
        button.setEnabled(false);
        RequestParams params = new RequestParams();
        params.setShowLoading(this, true);
        params.put("quoteid", getIntent().getStringExtra("replyid"));
        params.put("content", content);
        int endpoint;
        // A community post needs only its post id, while a class post is addressed by its check-in
        // and timeline ids.
        if (topic) {
            params.put("post_id", getIntent().getStringExtra("post_id"));
            endpoint = R.string.api_parent_reply_add;
        } else {
            params.put("checkinid", getIntent().getStringExtra("checkinid"));
            params.put("timelineid", getIntent().getStringExtra("timelineid"));
            endpoint = R.string.parent_timeline_reply;
        }
        HttpManager.getInstance().request(endpoint, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                button.setEnabled(true);
                // An unparsable body (null result) and a server-side failure both land in the else
                // branch.
                BaseBean result = JsonUtil.fromJson(response, BaseBean.class);
                if (result != null && result.isSuccess()) {
                    ToastUtil.show(ClassChatDetailReplyAcitivity.this, R.string.chatreply_tip);
                    // The text sent back is the trimmed one, exactly as it was posted.
                    setResult(999, new Intent().putExtra("replyContent", content));
                    finish();
                } else {
                    // The server's errmsg is preferred; without one the generic connection-failure
                    // text is shown.
                    ToastUtil.show(ClassChatDetailReplyAcitivity.this, result != null && !TextUtils.isEmpty(result.errmsg)
                            ? result.errmsg : getString(R.string.connect_failuer_toast));
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                button.setEnabled(true);
                ToastUtil.show(ClassChatDetailReplyAcitivity.this, R.string.connect_failuer_toast);
            }
        });
    }
}
