/*
 * Reuses the simple-edit layout for one name field and returns the edited name to the caller
 * rather than saving it itself. The caller must start this screen for a result and read "username"
 * from the result intent on code 999.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.util.ToastUtil;

/**
 * Edits the user's name ("username" fills it in; "backString" names the
 * screen to go back to). Save returns result 999 with the new "username".
 */
public class UserHomeNameAty extends SimpleTitleActivity {

    private EditText nameEdit;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_simple_edit);
    }

    @Override
    protected void findViewById() {
        setupTitle(R.string.userhome_name_title);
        String back = getIntent().getStringExtra("backString");
        // Any non-null "backString", even an empty one, replaces the back button's text.
        if (back != null) {
            ((TextView) findViewById(R.id.navi_bar_leftbtn)).setText(back);
        }
        nameEdit = (EditText) findViewById(R.id.edit);
        nameEdit.setHint(R.string.userhome_name_hint);
        String name = getIntent().getStringExtra("username");
        nameEdit.setText(name == null ? "" : name);
        nameEdit.setSelection(nameEdit.length());
        ((TextView) findViewById(R.id.btn_ok)).setText(R.string.save);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // The name is trimmed before the empty check, so a name of only spaces is rejected
            // with the hint as a toast, and "  Ann " comes back as "Ann".
            String name = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                ToastUtil.show(this, R.string.userhome_name_hint);
                return;
            }
            setResult(999, new Intent().putExtra("username", name));
            finish();
        } else {
            super.onClick(v);
        }
    }
}
