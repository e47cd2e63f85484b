/*
 * Edits a baby's name and birthday for one class and saves them to the server. Initial values, and
 * the ids sent with the save, come from the CheckinClassBean extra. The birthday field opens a
 * date picker instead of a keyboard. Both fields must be filled before a request is made. On
 * success a BabyInfoCompletedEvent is posted with the ids the server returned, falling back to the
 * bean's own values, and the screen closes.
 */
package com.ralvodor.activity;

import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.BabyInfoCompletedEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.util.ToastUtil;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.Locale;

/**
 * Fills in the baby of a class ("CheckinClassBean": the class, and the baby when one was found):
 * name and birthday. Saved, BabyInfoCompletedEvent tells the class home.
 */
public class FamilyBabyInfoFinishActivity extends SimpleTitleActivity {

    private CheckinClassBean classBean;
    private EditText nameEdit;
    private EditText birthEdit;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_simple_edit);
    }

    @Override
    protected void findViewById() {
        setupTitle(R.string.babyinfo_finish_title);
        // The extras bundle can be null, and the entry can be missing or of another type.
        Object bean = getIntent().getExtras() == null ? null : getIntent().getExtras().get("CheckinClassBean");
        // Any of those cases yields a new bean, so the field reads below and in save never
        // dereference null.
        classBean = bean instanceof CheckinClassBean ? (CheckinClassBean) bean : new CheckinClassBean();
        TextView tip = (TextView) findViewById(R.id.text_tip);
        tip.setText(R.string.babyinfo_finish_tip);
        tip.setVisibility(View.VISIBLE);
        nameEdit = (EditText) findViewById(R.id.edit);
        nameEdit.setHint(R.string.babyinfo_name_hint);
        // A null name shows as empty text; the same applies to the birthday below.
        nameEdit.setText(classBean.babyName == null ? "" : classBean.babyName);
        birthEdit = (EditText) findViewById(R.id.edit_content);
        birthEdit.setVisibility(View.VISIBLE);
        birthEdit.setHint(R.string.babyinfo_birth_hint);
        // Not focusable, so tapping it brings up no keyboard; the click goes to onClick, which
        // opens the date picker.
        birthEdit.setFocusable(false);
        birthEdit.setText(classBean.babyBirth == null ? "" : classBean.babyBirth);
        ((TextView) findViewById(R.id.btn_ok)).setText(R.string.save);
    }

    @Override
    protected void setListener() {
        birthEdit.setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.edit_content) {
            pickBirthday();
        } else if (id == R.id.btn_ok) {
            save();
        } else {
            super.onClick(v);
        }
    }

    private void pickBirthday() {
        Calendar calendar = Calendar.getInstance();
        // The picker starts three years before today rather than on today.
        calendar.add(Calendar.YEAR, -3);
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                // DatePicker months are zero-based, hence the +1; zero-padding under Locale.US
                // turns month index 0 and day 5 into "-01-05".
                birthEdit.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void save() {
        final String name = nameEdit.getText().toString().trim();
        final String birth = birthEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            // The hint text doubles as the error message for whichever field is empty.
            ToastUtil.show(this, R.string.babyinfo_name_hint);
            return;
        }
        if (TextUtils.isEmpty(birth)) {
            ToastUtil.show(this, R.string.babyinfo_birth_hint);
            return;
        }
        RequestParams params = new RequestParams();
        params.setShowLoading(this, true);
        params.put("kindergartenid", classBean.kindergartenid);
        params.put("classid", classBean.classid);
        params.put("checkinid", classBean.checkinid);
        params.put("babyid", classBean.babyId);
        params.put("name", name);
        params.put("birth", birth);
        HttpManager.getInstance().request(R.string.parent_baby_update, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                try {
                    JSONObject root = new JSONObject(response);
                    // A missing errcode defaults to -1 and so counts as a failure, like any
                    // non-zero code.
                    if (root.optInt("errcode", -1) != 0) {
                        ToastUtil.show(FamilyBabyInfoFinishActivity.this, root.optString("errmsg",
                                getString(R.string.connect_failuer_toast)));
                        return;
                    }
                    JSONObject data = root.optJSONObject("data");
                    // When the response has no data object, or data lacks these keys, the ids
                    // already held in the bean are used.
                    String babyId = data != null ? data.optString("babyid", classBean.babyId) : classBean.babyId;
                    String photo = data != null ? data.optString("photo", classBean.babyPhoto) : classBean.babyPhoto;
                    // Posted before finish, so listeners receive the new name and photo while this
                    // screen closes.
                    EventBus.post(new BabyInfoCompletedEvent(classBean.classid, babyId, name, photo));
                    ToastUtil.show(FamilyBabyInfoFinishActivity.this, R.string.babyinfo_saved);
                    finish();
                } catch (Exception e) {
                    ToastUtil.show(FamilyBabyInfoFinishActivity.this, R.string.connect_failuer_toast);
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                ToastUtil.show(FamilyBabyInfoFinishActivity.this, R.string.connect_failuer_toast);
            }
        });
    }
}
