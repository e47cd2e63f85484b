package com.ralvodor.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.skinchange.SkinManager;

/**
 * A screen holding one page: the fragment class named by the "fragment" extra, given the
 * screen's extras as its arguments, under a title bar ("title"). Its tab bar shows how many
 * notifications wait to be acknowledged; pages inside report that count and read the
 * kindergarten's style from here.
 */
public class ClassGuideFragmentAty extends SimpleTitleActivity {
    public static final String EXTRA_FRAGMENT = "fragment";

    /** The bar under the page; bubbles of the pages line up with its anchor. */
    public static class TabBarView {
        public final TextView anchorView;

        TabBarView(TextView anchorView) {
            this.anchorView = anchorView;
        }
    }

    private TabBarView tabBarView;
    private Bundle savedState;

    @Override
    protected void processBundle(Bundle savedInstanceState) {
        savedState = savedInstanceState;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.c_class_guide);
    }

    @Override
    protected void findViewById() {
        setupTitle("");
        tabBarView = new TabBarView((TextView) findViewById(R.id.c_guide_anchor));
    }

    @Override
    protected void processBiz() {
        String name = getIntent().getStringExtra(EXTRA_FRAGMENT);
        if (savedState == null && !TextUtils.isEmpty(name)) {
            Fragment page = Fragment.instantiate(this, name, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.c_guide_container, page).commit();
        }
    }

    public TabBarView getTabBarView() {
        return tabBarView;
    }

    /** Shows the number of notifications not yet acknowledged (none hides it). */
    public void refreshNotificationAckNum(int count) {
        tabBarView.anchorView.setText(count > 0 ? getString(R.string.c_guide_ack_count, count) : "");
        tabBarView.anchorView.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /** The style of the user's kindergarten, or null when it has none. */
    public KindergartenStyleBean getAppStyle() {
        return SkinManager.getKindergartenStyle(this);
    }
}
