/*
 * Reuses the phone-form layout with only the number field and a Next button, hiding the content
 * and password rows. The SmsCodeSender built around the Next button sends the code when Next is
 * clicked. It then runs the callback that opens the next step, and it is released in onDestroy.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.module.login.verification.SmsCodeSender;

/**
 * First step of signing up: the phone number ("mobile" fills it in). Next texts a code to it and
 * opens SignupVerifyCodeActivity with the "phone".
 */
public class SignupPhoneActivity extends SimpleTitleActivity {

    private EditText phoneEdit;
    private SmsCodeSender codeSender;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_phone_form);
    }

    @Override
    protected void findViewById() {
        setupTitle(R.string.account_signup_title);
        ((TextView) findViewById(R.id.text_tip)).setText(R.string.account_signup_tip);
        phoneEdit = (EditText) findViewById(R.id.edit_username);
        String mobile = getIntent().getStringExtra("mobile");
        phoneEdit.setText(mobile == null ? "" : mobile);
        // Puts the cursor after any prefilled number.
        phoneEdit.setSelection(phoneEdit.length());
        findViewById(R.id.ly_content).setVisibility(View.GONE);
        findViewById(R.id.edit_password).setVisibility(View.GONE);
        Button next = (Button) findViewById(R.id.btn_ok);
        next.setText(R.string.account_next);
        // The sender is given the Next button itself rather than a separate send button.
        codeSender = new SmsCodeSender(this, next);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            // The number is trimmed of surrounding spaces; no other check is made here before it
            // is passed to send.
            final String phone = phoneEdit.getText().toString().trim();
            codeSender.send(phone, SmsCodeSender.TYPE_SIGNUP, new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(SignupPhoneActivity.this, SignupVerifyCodeActivity.class);
                    intent.putExtra("phone", phone);
                    // SignupVerifyCodeActivity reads "codeSent" only when "loginFirst" is set, and
                    // that extra is not passed here.
                    intent.putExtra("codeSent", true);
                    startActivity(intent);
                }
            });
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onDestroy() {
        // Relies on findViewById having run so that codeSender is set; release comes before
        // super.onDestroy.
        codeSender.release();
        super.onDestroy();
    }
}
