/*
 * Runs the last baby-profile step. It reads the BabyInformationBean from the "BABY_INFO" extra and
 * lets the user pick the baby's class from a list dialog, storing the one-based choice in
 * classFlag. OK checks that a class was picked, then hands the whole bean to BabyInfoSaver and
 * logs the finish event. The screen itself does not navigate after saving.
 */
package com.ralvodor.module.register.activity;

import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.bean.BabyInformationBean;
import com.ralvodor.module.register.activity.presenter.BabyInfoSaver;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.helper.ViewHighlighter;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.dialog.ListDialog;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.view.widget.BLButton;

import java.util.Arrays;

public class BabyClassActivity extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleBar;


    private TextView classText;

    private BabyInformationBean babyInfo;

    /**
     * The chosen index plus one becomes classFlag: "大班" at index 2 gives 3, and "未上幼儿园" gives 4.
     */
    private String[] classOptions = new String[]{"小班", "中班", "大班", "未上幼儿园"};

    private BabyInfoSaver infoSaver;

    private BLButton okButton;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_register_baby_class);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        classText = (TextView) findViewById(R.id.tv_baby_class);
        okButton = (BLButton) findViewById(R.id.btn_ok);
        titleBar.rightView.setVisibility(View.GONE);
        titleBar.actionView.setVisibility(View.GONE);
        titleBar.backView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void processBiz() {
        // The bean arrives with the fields from the earlier steps; onClick reads it without a null
        // check.
        babyInfo = (BabyInformationBean) getIntent().getSerializableExtra("BABY_INFO");
        // The saver is built with this activity and reused for every OK press.
        infoSaver = new BabyInfoSaver(this);
    }

    @Override
    protected void setListener() {
        classText.setOnClickListener(this);
        titleBar.backView.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        ViewHighlighter.getInstance().clear();
        ViewHighlighter.getInstance().highlight(new View[]{classText});
        ViewHighlighter.getInstance().highlight(okButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
                if (validateClass()) {
                    // Each OK press after a valid choice calls save again.
                    infoSaver.save(babyInfo);
                    EventTracker.trackEvent(this, R.string.event_login_stepsix_finish);
                }
                break;
            case R.id.tv_baby_class:
                new ListDialog.ListDialogBuilder(this).setItems(Arrays.asList(classOptions))
                        .setItemSelectListener(new ListDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                babyInfo.classFlag = position + 1;
                                classText.setText(classOptions[position]);

                            }
                        }).build().show();
                break;
            default:
                break;
        }
    }

    /**
     * Fails only while classFlag is still 0, meaning no class has been picked.
     */
    private boolean validateClass() {
        boolean validate = true;
        if (babyInfo.classFlag <= 0) {
            ToastUtil.show(this, "请选择宝宝的年级");
            validate = false;
            return validate;
        }
        return validate;
    }

}
