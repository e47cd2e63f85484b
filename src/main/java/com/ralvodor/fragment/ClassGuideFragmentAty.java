package com.ralvodor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.BabyMemoryAty;
import com.ralvodor.activity.ClassChatListActivity;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.activity.LoginActivity;
import com.ralvodor.activity.MyHelpHistoryActiivity;
import com.ralvodor.activity.UserHomeHistoryAty;
import com.ralvodor.activity.UserSettingAct;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.HabitBabyBean;
import com.ralvodor.bean.UserHomeItemBean;
import com.ralvodor.bean.WarningHistoryBabyBean;
import com.ralvodor.common.AppConstants;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.module.coupon.activity.MyCouponActivity;
import com.ralvodor.module.habit.activity.MyLessonActivity;
import com.ralvodor.module.discovery.fragment.DiscoverHomeV4Fragment;
import com.ralvodor.module.discovery.fragment.DiscoveryHomeFragment;
import com.ralvodor.module.home.TimelineHomeFragment;
import com.ralvodor.module.setting.view.FeedbackAty;
import com.ralvodor.module.setting.view.SettingAty;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.v3.card.UserHomeCard;
import com.ralvodor.v3.present.ClassLifePresenter;

import base.app.util.SharedPrefs;

/**
 * The main screen: a row of tabs at the bottom, each showing one top-level page in the container
 * above it. Extra "Class" picks the tab (ClassHome, Community, ChatHome, UserHome; an unknown one
 * the first tab), "refresh" rebuilds the pages, "kickoff" opens the login screen, which tells the
 * user the sign-in has expired ("logout" needs nothing more: the pages show the signed-out state).
 * A link left under "MAIN_EXTRAURL" (clipboard, login screen) is opened once when the screen shows.
 * Pages inside report the number of notifications not yet acknowledged, shown on the notification
 * tab's label, line their bubbles up with that label and read the kindergarten's style from here.
 */
public class ClassGuideFragmentAty extends FrameBaseActivity implements UserHomeCard.UserHomeCallback {

    /**
     * The tabs in order: the "Class" value that selects it, its label and its page.
     */
    private static final Tab[] TABS = {
            new Tab("Home", R.string.main_tab_home, TimelineHomeFragment.class),
            new Tab(AppConstants.CLASS_HOME_TAB_NAME, R.string.main_tab_class, com.ralvodor.fragment.ClassChatListFragment.class),
            new Tab(AppConstants.COMMUNITY_TAB_NAME, R.string.main_tab_community, DiscoverHomeV4Fragment.class),
            new Tab("Discovery", R.string.community_tab_square, DiscoveryHomeFragment.class),
            new Tab(AppConstants.CHAT_HOME_TAB_NAME, R.string.main_tab_chat, com.ralvodor.fragment.ChatHomeFragment.class),
            new Tab("Conversation", R.string.main_tab_conversation, com.ralvodor.homepage.fragment.ConversationFragment.class),
            new Tab("Contacts", R.string.main_tab_contacts, com.ralvodor.homepage.fragment.ContactsFragment.class),
            new Tab("Notification", R.string.btn_notice, com.ralvodor.module.notification.NotificationTabFragment.class),
            new Tab(AppConstants.USER_HOME_TAB_NAME, R.string.main_tab_me, MeFragment.class),
    };
    private static final int NOTIFICATION_TAB = 7;

    /** The tab bar; bubbles of the pages line up with its anchor, the notification tab's label. */
    public static class TabBarView {
        public final TextView anchorView;

        TabBarView(TextView anchorView) {
            this.anchorView = anchorView;
        }
    }

    private LinearLayout tabRow;
    private TabBarView tabBarView;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void findViewById() {
        tabRow = mFindViewById(R.id.main_tabs);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (Tab tab : TABS) {
            TextView label = new TextView(this);
            label.setText(tab.label);
            label.setGravity(Gravity.CENTER);
            label.setPadding(0, pad, 0, pad);
            tabRow.addView(label, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        tabBarView = new TabBarView((TextView) tabRow.getChildAt(NOTIFICATION_TAB));
    }

    @Override
    protected void setListener() {
        for (int i = 0; i < tabRow.getChildCount(); i++) {
            tabRow.getChildAt(i).setOnClickListener(this);
        }
    }

    @Override
    protected void processBiz() {
        mSwipeBackLayout.setCanSwipeFinish(false);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        FragmentManager fm = getSupportFragmentManager();
        if (intent.getBooleanExtra("refresh", false)) {
            FragmentTransaction t = fm.beginTransaction();
            for (Tab tab : TABS) {
                Fragment page = fm.findFragmentByTag(tab.name);
                if (page != null) {
                    t.remove(page);
                }
            }
            t.commitNowAllowingStateLoss();
        }
        int index = 0;
        for (int i = 0; i < TABS.length; i++) {
            if (TABS[i].name.equals(intent.getStringExtra(AppConstants.CLASS_TAB_NAME))) {
                index = i;
            }
        }
        select(index);
        if (intent.getBooleanExtra("kickoff", false)) {
            startActivity(new Intent(this, LoginActivity.class).putExtra("kickoff", true));
        }
    }

    /** Shows the page of tab index (made on first use) and hides the others. */
    private void select(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        for (int i = 0; i < TABS.length; i++) {
            Fragment page = fm.findFragmentByTag(TABS[i].name);
            if (i == index && page == null) {
                t.add(R.id.main_container, Fragment.instantiate(this, TABS[i].page.getName()), TABS[i].name);
            } else if (i == index) {
                t.show(page);
            } else if (page != null) {
                t.hide(page);
            }
            ((TextView) tabRow.getChildAt(i)).setTextColor(getColorById(i == index ? R.color.toolbar_selected : R.color.toolbar_normal));
        }
        t.commitNowAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        select(tabRow.indexOfChild(v));
    }

    public TabBarView getTabBarView() {
        return tabBarView;
    }

    /** Shows the number of notifications not yet acknowledged on the notification tab (none: its plain label). */
    public void refreshNotificationAckNum(int count) {
        tabBarView.anchorView.setText(count > 0 ? getString(R.string.main_tab_notice_count, getString(R.string.btn_notice), count)
                : getString(R.string.btn_notice));
    }

    /** The style of the user's kindergarten, or null when it has none. */
    public KindergartenStyleBean getAppStyle() {
        return SkinManager.getKindergartenStyle(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String url = SharedPrefs.getString("MAIN_EXTRAURL", "");
        if (!TextUtils.isEmpty(url)) {
            SharedPrefs.putString("MAIN_EXTRAURL", "");
            UrlRouter.open(this, url);
        }
    }

    // ------------------------------------------------------------------ the Me tab's rows

    /** The class in view, else the first class the user has joined; null when there is none. */
    private CheckinClassBean currentClass() {
        if (ClassLifePresenter.currentClass == null && !MapConfig.checkinClassList.isEmpty()) {
            return MapConfig.checkinClassList.get(0);
        }
        return ClassLifePresenter.currentClass;
    }

    /** For the rows that have no screen in the app. */
    private void noScreen() {
        ToastUtil.show(this, R.string.link_unsupport);
    }

    @Override
    public void onProfileEdit() {
        startActivity(new Intent(this, UserSettingAct.class));
    }

    @Override
    public void onBabyChanged(HabitBabyBean bean) {
        // The card has no baby picker, so nothing calls this.
    }

    @Override
    public void onPayHistoryClick(String extra) {
        noScreen();
    }

    @Override
    public void onHistoryClick() {
        startActivity(new Intent(this, UserHomeHistoryAty.class).putExtra("isMyself", true)
                .putExtra("targetid", SharedPrefs.getString("openid", "")));
    }

    @Override
    public void onBeimiaoClick() {
        startActivity(new Intent(this, com.ralvodor.activity.v3.MyBeiMiaoAty.class));
    }

    @Override
    public void onSettingClick() {
        startActivity(new Intent(this, SettingAty.class));
    }

    @Override
    public void onLoginRequired() {
        LoginHelper.startLogin(this, 3); // back to this tab after the sign-in
    }

    @Override
    public void onMemoryClick() {
        startActivity(new Intent(this, BabyMemoryAty.class).putExtra("CheckinClassBean", currentClass()));
    }

    @Override
    public void onLifeClick() {
        if (currentClass() == null) {
            ToastUtil.show(this, R.string.main_no_class);
        } else {
            startActivity(new Intent(this, ClassChatListActivity.class).putExtra("classInfo", currentClass()));
        }
    }

    @Override
    public void onCardClick() {
        // The babies to bind a card to: those of the classes with a baby of the user.
        java.util.ArrayList<UserHomeItemBean> babies = new java.util.ArrayList<>();
        for (CheckinClassBean bean : MapConfig.babyCheckinClassList) {
            babies.add(new UserHomeItemBean(bean));
        }
        startActivity(new Intent(this, com.ralvodor.activity.AttenceCardBindAct.class).putParcelableArrayListExtra("baby", babies));
    }

    @Override
    public void onWarningPlanClick() {
        // The user's lost-child alerts, fetched for the screen that lists them.
        HttpManager.getInstance().request(R.string.parent_lost_history, null, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                startActivity(new Intent(ClassGuideFragmentAty.this, MyHelpHistoryActiivity.class)
                        .putExtra("WarningHistoryBabyBean", JsonUtil.fromJson(response, WarningHistoryBabyBean.class)));
            }

            @Override
            public void onFailure(int id, Throwable error) {
                ToastUtil.show(ClassGuideFragmentAty.this, R.string.connect_failuer_toast);
            }
        });
    }

    @Override
    public void onHelpClick() {
        startActivity(new Intent(this, FeedbackAty.class));
    }

    @Override
    public void onSecureClick() {
        noScreen();
    }

    @Override
    public void onCouponClick() {
        startActivity(new Intent(this, MyCouponActivity.class));
    }

    @Override
    public void onFinanceClick() {
        noScreen();
    }

    @Override
    public void onCourseClick() {
        startActivity(new Intent(this, MyLessonActivity.class).putExtra("CheckinClassBean", currentClass()));
    }

    @Override
    public void onFamilyClick() {
        startActivity(new Intent(this, com.ralvodor.module.family.FamilyManagementActivity.class).putExtra("classCheckin", currentClass()));
    }

    @Override
    public void onWalletClick() {
        noScreen();
    }

    private static final class Tab {
        final String name;
        final int label;
        final Class<? extends Fragment> page;

        Tab(String name, int label, Class<? extends Fragment> page) {
            this.name = name;
            this.label = label;
            this.page = page;
        }
    }

    /** The Me tab: the user's rows (UserHomeCard), signed in or not as LoginHelper says. */
    public static class MeFragment extends Fragment {
        private UserHomeCard card;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_user_home, container, false);
            card = new UserHomeCard(view);
            card.setListener((UserHomeCard.UserHomeCallback) getActivity());
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (LoginHelper.isLoggedIn()) {
                card.showLoggedIn();
                card.setUserName(SharedPrefs.getString("userName", SharedPrefs.getString("mobile", "")));
                String photo = SharedPrefs.getString("photo", "");
                if (!TextUtils.isEmpty(photo)) {
                    card.loadHeadIcon(photo);
                }
            } else {
                card.showNotLoggedIn();
            }
        }
    }
}
