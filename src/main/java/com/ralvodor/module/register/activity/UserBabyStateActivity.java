/*
 * Asks whether the user has children, is pregnant or has none, and logs the choice as an
 * EventTracker event. Having children leads into the baby-profile steps starting at
 * BabyBasicInfoActivity. The other two choices skip those steps and go straight to
 * RegisterSucessActivity.
 */
package com.ralvodor.module.register.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.util.IntentUtil;

public class UserBabyStateActivity extends FrameBaseActivity {

    private CusRelativeLayoutOnlyTitle titleBar;

    private TextView hasKidsText;

    private TextView pregnancyText;

    private TextView noKidsText;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_user_baby_state);
    }

    @Override
    protected void findViewById() {
        titleBar = (CusRelativeLayoutOnlyTitle) findViewById(R.id.rel_parent);
        // The title bar hides its back view, so the screen is left through one of the three
        // choices.
        titleBar.backView.setVisibility(View.GONE);
        titleBar.rightView.setVisibility(View.GONE);
        hasKidsText = (TextView) findViewById(R.id.tv_has_kids);
        noKidsText = (TextView) findViewById(R.id.tv_no_kids);
        pregnancyText = (TextView) findViewById(R.id.pregnancy);
    }

    @Override
    protected void processBiz() {
    }

    @Override
    protected void setListener() {
        hasKidsText.setOnClickListener(this);
        noKidsText.setOnClickListener(this);
        pregnancyText.setOnClickListener(this);
    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_has_kids:
                // Each branch logs its own event before navigating, so the analytics tell the
                // three answers apart.
                EventTracker.trackEvent(this, R.string.event_login_stepthree_have_children);
                IntentUtil.startActivity(UserBabyStateActivity.this,
                        new Intent(UserBabyStateActivity.this, BabyBasicInfoActivity.class));
                break;
            case R.id.tv_no_kids:
                // This answer and the pregnancy answer both open the same success screen with no
                // baby data.
                EventTracker.trackEvent(this, R.string.event_login_stepthree_no_children);
                IntentUtil.startActivity(UserBabyStateActivity.this, new Intent(UserBabyStateActivity.this,
                        RegisterSucessActivity.class));
                break;
            case R.id.pregnancy:
                EventTracker.trackEvent(this, R.string.event_login_stepthree_pregnant);
                // Like the no-kids choice, it skips the baby-profile steps.
                IntentUtil.startActivity(UserBabyStateActivity.this, new Intent(UserBabyStateActivity.this,
                        RegisterSucessActivity.class));
                break;
            default:
                break;
        }
    }
}
