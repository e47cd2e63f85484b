/*
 * Runs the second baby-profile step. It reads the BabyInformationBean from the "BABY_INFO" extra,
 * and tapping the birthday text opens a DatePickerDialog. The dialog starts on the stored
 * birthday, or five years before today when none is set. BirthDateListener accepts only dates
 * before now and stores them in seconds. OK checks that a birthday was set and forwards the same
 * bean to BabyClassActivity.
 */
package com.ralvodor.module.register.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.bean.BabyInformationBean;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.helper.ViewHighlighter;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.util.DateUtil;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.view.widget.BLButton;

import java.util.Calendar;

public class BabyBirthDayActivity extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleBar;

    private TextView birthdayText;


    /**
     * birth_day is kept in seconds since the epoch, and 0 means not chosen yet.
     */
    private BabyInformationBean babyInfo;


    private DatePickerDialog datePickerDialog;

    private BirthDateListener dateListener;

    private BLButton okButton;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_register_baby_birthday);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        birthdayText = (TextView) findViewById(R.id.tv_birthday);
        okButton = (BLButton) findViewById(R.id.btn_ok);
        titleBar.rightView.setVisibility(View.GONE);
        titleBar.actionView.setVisibility(View.GONE);
        titleBar.backView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void processBiz() {
        // The bean must be present because onClick reads birth_day from it without a null check.
        babyInfo = (BabyInformationBean) getIntent().getSerializableExtra("BABY_INFO");
    }

    @Override
    protected void setListener() {
        birthdayText.setOnClickListener(this);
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
        ViewHighlighter.getInstance().highlight(new View[]{birthdayText});
        ViewHighlighter.getInstance().highlight(okButton);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
                if (validateBirthday()) {
                    Intent intent = new Intent(this, BabyClassActivity.class);
                    intent.putExtra("BABY_INFO", babyInfo);
                    IntentUtil.startActivity(BabyBirthDayActivity.this, intent);
                    EventTracker.trackEvent(this, R.string.event_login_stepfive_next);

                }
                break;
            case R.id.tv_birthday:
                Calendar c = Calendar.getInstance();
                // With no birthday chosen, the picker opens on today's month and day five years
                // back.
                if (babyInfo.birth_day == 0) {
                    c.set(Calendar.YEAR, c.get(Calendar.YEAR) - 5);
                } else {
                    // The stored seconds are multiplied by 1000 to get the milliseconds Calendar
                    // expects.
                    c.setTimeInMillis(babyInfo.birth_day * 1000);
                }

                // One listener is created lazily and reused each time the dialog is reopened.
                if (dateListener == null) {
                    dateListener = new BirthDateListener(this);
                }
                datePickerDialog = new DatePickerDialog(this, dateListener,
                        c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                datePickerDialog.setCancelable(true);
                datePickerDialog.setCanceledOnTouchOutside(true);
                datePickerDialog.show();
                break;
            default:
                break;
        }
    }

    private class BirthDateListener implements DatePickerDialog.OnDateSetListener {

        private Context context;

        private BirthDateListener(Context context) {
            this.context = context;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

            Calendar selected = Calendar.getInstance();
            // Calendar.set(year, month, day) keeps the current time of day from getInstance, so
            // the stored value is the chosen date at the current clock time.
            selected.set(year, monthOfYear, dayOfMonth);
            Calendar current = Calendar.getInstance();
            if (selected.before(current)) {
                long birthday = selected.getTimeInMillis();
                // Divides by 1000 to store seconds, matching the multiplication when the picker is
                // reopened.
                babyInfo.birth_day = birthday / 1000;
                birthdayText.setText(DateUtil.formatDate(birthday));
            } else {
                ToastUtil.show(context, getString(R.string.babyinfo_datepicker_tip));
            }

        }
    }

    /**
     * Passes only when a birthday has been stored; the default of 0 fails with a toast.
     */
    private boolean validateBirthday() {
        boolean validated = true;
        if (babyInfo.birth_day <= 0) {
            ToastUtil.show(this, "请选择宝宝的生日");
            validated = false;
            return validated;
        }
        return validated;
    }

}
