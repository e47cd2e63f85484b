/*
 * Edits the note, at most 10 characters, that the user keeps for the member given by "targetid",
 * and submits it to the server. The field starts with the "remark" extra, and the clear button is
 * visible only while the field holds text. A zero errcode returns result 999 with the new note
 * under "remark" and closes the page. Any other code goes to HttpErrorHandler and the page stays
 * open.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.R;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ClipboardUtil;

/**
 * 说明:备注
 *
 */
public class UserShowRemarkAty extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleLayout;                  // 标题
    private EditText contentEdit;
    private TextView tipView;

    private View clearButton;

    private String remark;
    private String targetId;
    private HttpCallback callback = new RemarkCallback();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_userhome_name);
    }

    @Override
    protected void findViewById() {
        titleLayout = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        titleLayout.titleBar.setBackgroundResource(R.color.white);
        contentEdit = (EditText) findViewById(R.id.edit_content);
        tipView = (TextView) findViewById(R.id.text_tip);
        clearButton = findViewById(R.id.btn_cancel);
        InputFilter[] fs = new InputFilter[1];
        // Caps input at 10 characters, the same limit that submitRemark checks.
        fs[0] = new InputFilter.LengthFilter(10);
        contentEdit.setFilters(fs);
    }

    @Override
    protected void setListener() {
        titleLayout.rightButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);

        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button as soon as any text is present and hides it when the
                // field becomes empty.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    protected void processBiz() {

        remark = getIntent().getStringExtra("remark");
        targetId = getIntent().getStringExtra("targetid");

        if (!TextUtils.isEmpty(remark)) {
            contentEdit.setText(remark);
        }
        // Puts the cursor after any prefilled note, or at position 0 when there is none.
        contentEdit.setSelection(contentEdit.getText().length());

        titleLayout.titleText.setText(R.string.remark_title);

        tipView.setText(R.string.remark_tip);

        ClipboardUtil.requestInput(this, contentEdit);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_right_most: // 提交
                submitRemark();
                break;
            case R.id.btn_cancel: // 清空
                contentEdit.setText("");
                contentEdit.requestFocus();
                break;

            default:
                break;
        }
    }

    @Override
    public void refresh(Object... param) {

    }

    /**
     * 提交备注
     */
    private void submitRemark() {
        // The field is overwritten so the callback returns exactly the text that was sent. An
        // empty string is sent as well, which clears the note.
        remark = contentEdit.getText().toString();
        // Text longer than 10 characters is not sent; the tip is shown as a toast instead.
        if (remark.length() > 10) {
            Toast.makeText(this, R.string.remark_tip, Toast.LENGTH_SHORT).show();
        } else {
            RequestParams params = new RequestParams();
            params.setShowLoading(false);
            params.put("note", remark);
            params.put("targetid", targetId);
            HttpManager.getInstance().request(R.string.parent_member_note, params, callback);
        }
    }

    private class RemarkCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int request, String response) {
            switch (request) {
                case R.string.parent_member_note: // 备注
                    ErrorBean errBean3 = JsonUtil.fromJson(response, ErrorBean.class);
                    // A reply that does not parse yields code -1 and goes to HttpErrorHandler.
                    int code = errBean3 == null ? -1 : errBean3.errcode;
                    String msg = errBean3 == null ? null : errBean3.errmsg;
                    if (code == 0) {
                        Toast.makeText(UserShowRemarkAty.this, R.string.remark_tip_success, Toast.LENGTH_SHORT).show();
                        // 999 is the result code UserShowMoreActivity checks before it copies
                        // "remark" into its bean.
                        setResult(999, new Intent().putExtra("remark", remark));
                        finish();
                    } else {
                        HttpErrorHandler.handle(getApplication(), code, msg);
                    }
                    break;

                default:
                    break;
            }

        }

    }

}
