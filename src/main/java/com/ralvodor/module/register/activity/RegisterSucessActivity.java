/*
 * Shows the end of registration. Its only action, the OK button, builds the main-screen intent
 * through IntentHelper.prepareMainIntent with a refresh flag and a "ClassHome" class extra, starts
 * it and finishes this screen.
 */
package com.ralvodor.module.register.activity;

import android.content.Intent;
import android.view.View;

import com.ralvodor.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.view.widget.BLButton;

public class RegisterSucessActivity extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleBar;
    private BLButton okButton;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_register_sucess);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        // The title bar hides its back and right views, so OK is the only on-screen action.
        titleBar.backView.setVisibility(View.GONE);
        titleBar.rightView.setVisibility(View.GONE);
        okButton = (BLButton) findViewById(R.id.btn_ok);
    }

    @Override
    protected void processBiz() {
    }

    @Override
    protected void setListener() {
        okButton.setOnClickListener(this);
    }
    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                Intent intent = new Intent();
                // IntentHelper.prepareMainIntent fills in the destination; the two extras are
                // added after it.
                IntentHelper.prepareMainIntent(this, intent);
                intent.putExtra("refresh", true);
                intent.putExtra("Class", "ClassHome");
                startActivity(intent);
                // Finishing removes this screen from the back stack once the main screen has been
                // started.
                finish();
                break;
            default:
                break;
        }
    }
}
