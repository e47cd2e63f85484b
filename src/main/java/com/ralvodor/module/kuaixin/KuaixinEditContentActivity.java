/*
 * Full-screen text editor for a kuaixin message: processBiz loads the text from the "content"
 * extra, puts the cursor at the end and hands the field to ClipboardUtil.requestInput. Confirming
 * hides the keyboard and returns the text as the "content" extra with result code 999. Back and
 * the left title button both go through confirmExit, which closes at once when the field is empty
 * and otherwise asks for confirmation first. A toast warns once the text reaches 5000 characters,
 * but input is not cut off.
 */
package com.ralvodor.module.kuaixin;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.ralvodor.R;
import com.ralvodor.activity.base.FrameMvpActivity;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.util.ClipboardUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

/**
 * 消息编辑页面
 */
public class KuaixinEditContentActivity extends FrameMvpActivity {

    private ViewBinder viewHelper;
    private EditText contentEdit;

    @Override
    protected void loadLayout() {
        View rootView = View.inflate(this, R.layout.kuaixin_edit_content_activity, null);
        setContentView(rootView);

        // The left and commit buttons both send clicks to this activity's onClick, which tells
        // them apart by view id.
        viewHelper = ViewBinder.of(rootView)
                .setVisible(R.id.navi_bar_leftbtn, true)
                .setVisible(R.id.text_left, false)
                .setVisible(R.id.btn_commit, true)
                .setText(R.id.text_back, R.string.back)
                .setText(R.id.title_bar_center_text, R.string.kuaixin_edit_content_title)
                .setText(R.id.btn_commit, R.string.btn_ok)
                .setOnClickListener(R.id.navi_bar_leftbtn, this)
                .setOnClickListener(R.id.btn_commit, this);
        contentEdit = (EditText) viewHelper.getView(R.id.edit);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, so the toast shows again on each change while the length
                // stays at 5000 or more.
                if (s.length() >= 5000) {
                    ToastUtil.show(KuaixinEditContentActivity.this.getApplicationContext(), getString(R.string.kuaixin_editcontent_tip));
                }
            }
        });
    }

    @Override
    protected void processBiz() {
        // A missing extra gives null, which TextView shows as empty, so the cursor then sits at
        // position 0.
        String content = getIntent().getStringExtra("content");
        contentEdit.setText(content);
        contentEdit.setSelection(contentEdit.length());//光标移到最后
        ClipboardUtil.requestInput(this, contentEdit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                confirmExit();
                break;
            case R.id.btn_commit:
                // The keyboard is hidden before finishing so it does not stay open over the
                // previous screen.
                hideKeyboard();
                String content = contentEdit.getText().toString();
                // The caller must read the text from the "content" extra under result code 999.
                setResult(999, new Intent().putExtra("content", content));
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        confirmExit();
    }

    private void confirmExit() {
        hideKeyboard();

        // An empty field has nothing to lose, so it closes with no dialog and no result set.
        if (contentEdit.length() == 0) {
            finish();
        } else {
            DialogConfirmBean dialogContent = new DialogConfirmBean();
            dialogContent.mContent = getString(R.string.kuaixin_dialog_editcontent);
            dialogContent.mOnClickBtn = new DialogClickListener() {
                @Override
                public void onClick(View dialog, int position) {
                    switch (position) {
                        // Only button position 1 closes the editor; any other position keeps the
                        // text open for editing.
                        case 1:
                            finish();
                            break;
                        default:
                            break;
                    }
                }
            };
            showDialogConfirm(dialogContent);
        }
    }

    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the edit field's window token, so it works whichever view has focus.
        manager.hideSoftInputFromWindow(contentEdit.getWindowToken(),0);
    }
}
