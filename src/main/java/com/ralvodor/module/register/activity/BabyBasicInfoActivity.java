/*
 * Runs the first baby-profile step of registration. The user picks their relation to the baby from
 * a list dialog, types the baby's nickname and picks a gender. The OK button validates these,
 * copies them into a BabyInformationBean and sends that bean as the "BABY_INFO" extra to
 * BabyBirthDayActivity. onClick dispatches on view id, and onResume clears the shared
 * ViewHighlighter before registering this screen's four input views.
 */
package com.ralvodor.module.register.activity;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.bean.BabyInformationBean;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.helper.ViewHighlighter;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.dialog.ListDialog;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.view.widget.BLButton;

import java.util.Arrays;

public class BabyBasicInfoActivity extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleBar;

    private RadioGroup genderGroup;

    private RadioButton manButton;

    private RadioButton womanButton;

    private BLButton okButton;


    private RelativeLayout relationLayout;

    private TextView relationText;


    private RelativeLayout babyNameLayout;

    private EditText nameHintInput;

    private EditText nameInput;

    /**
     * The chosen index plus one is stored as babyInfo.title, so 0 means nothing chosen yet; "妈妈"
     * at index 1 gives title 2.
     */
    private String[] relationOptions = new String[]{"爸爸", "妈妈", "爷爷", "奶奶", "外公", "外婆", "其他"};

    /**
     * Built up across this screen and handed to the next step, which reads and extends the same
     * object.
     */
    private BabyInformationBean babyInfo = new BabyInformationBean();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_register_baby_basic_info);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        // Only the back view of the title bar stays visible.
        titleBar.rightView.setVisibility(View.GONE);
        titleBar.actionView.setVisibility(View.GONE);
        titleBar.backView.setVisibility(View.VISIBLE);
        genderGroup = (RadioGroup) findViewById(R.id.radioGroup);
        manButton = (RadioButton) findViewById(R.id.btnMan);
        womanButton = (RadioButton) findViewById(R.id.btnWoman);
        okButton = (BLButton) findViewById(R.id.btn_ok);
        relationText = (TextView) findViewById(R.id.tv_relationship);
        babyNameLayout = (RelativeLayout) findViewById(R.id.edit_baby_name);
        babyNameLayout.setFocusable(true);
        babyNameLayout.setFocusableInTouchMode(true);
        // The name field sits inside the included babyNameLayout, so it is looked up through that
        // view, not the activity.
        nameInput = (EditText) babyNameLayout.findViewById(R.id.edit_content);
        nameInput.setHint("请输入");
        nameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        nameInput.clearFocus();
    }

    @Override
    protected void processBiz() {
    }

    @Override
    protected void setListener() {
        titleBar.backView.setOnClickListener(this);
        relationText.setOnClickListener(this);
        okButton.setOnClickListener(this);

    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_ok:
                if (validateInput()) {
                    babyInfo.nick = nameInput.getText().toString();
                    // validateInput has already ensured a checked id, so findViewById returns a
                    // button here. Gender is set from the button's label: "男孩" gives "1" and "女孩"
                    // gives "2", so any other label leaves gender unset.
                    RadioButton rb = (RadioButton) findViewById(genderGroup.getCheckedRadioButtonId());
                    if (rb.getText().equals("男孩")) {
                        babyInfo.gender = "1";
                    } else if (rb.getText().equals("女孩")) {
                        babyInfo.gender = "2";
                    }
                    Intent intent = new Intent(this, BabyBirthDayActivity.class);
                    intent.putExtra("BABY_INFO", babyInfo);
                    IntentUtil.startActivity(this, intent);
                    // The event is logged only after the next screen has been started, never on a
                    // failed validation.
                    EventTracker.trackEvent(this, R.string.event_login_stepfour_next);
                }
                break;
            case R.id.tv_relationship:
                new ListDialog.ListDialogBuilder(this).setItems(Arrays.asList(relationOptions))
                        .setItemSelectListener(new ListDialog.ItemSelectListener() {
                            @Override
                            public void onItemSelected(int position) {
                                relationText.setText(relationOptions[position]);
                                // Stores the one-based relation code that validateInput checks
                                // against zero.
                                babyInfo.title = position + 1;
                            }
                        }).build().show();
                break;
            default:
                break;
        }
    }

    /**
     * Checks relation, then name, then gender, and only the first failure shows a toast.
     * getCheckedRadioButtonId returns -1 when no gender is checked, which the last check catches.
     */
    private boolean validateInput() {
        boolean validate = false;
        if (babyInfo.title <= 0) {
            ToastUtil.show(this, "请选择您跟宝贝的关系");
        } else if (TextUtils.isEmpty(nameInput.getText().toString())) {
            ToastUtil.show(this, "请填写宝宝的小名");
        } else if (genderGroup.getCheckedRadioButtonId() < 0) {
            ToastUtil.show(this, "请选择宝宝的性别");
        } else {
            validate = true;
        }
        return validate;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing first keeps views from earlier screens from staying registered alongside this
        // screen's views.
        ViewHighlighter.getInstance().clear();
        ViewHighlighter.getInstance().highlight(new View[]{relationText});
        ViewHighlighter.getInstance().highlight(new View[]{nameInput});
        ViewHighlighter.getInstance().highlight(genderGroup);
        ViewHighlighter.getInstance().highlight(okButton);

    }
}
