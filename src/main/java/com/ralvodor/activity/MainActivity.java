package com.ralvodor.activity;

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
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.HabitBabyBean;
import com.ralvodor.bean.UserHomeItemBean;
import com.ralvodor.common.AppConstants;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.module.coupon.activity.MyCouponActivity;
import com.ralvodor.module.habit.activity.MyLessonActivity;
import com.ralvodor.module.discovery.fragment.DiscoverHomeV4Fragment;
import com.ralvodor.module.discovery.fragment.DiscoveryHomeFragment;
import com.ralvodor.module.home.TimelineHomeFragment;
import com.ralvodor.module.setting.view.FeedbackAty;
import com.ralvodor.module.setting.view.SettingAty;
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
 */
public class MainActivity extends FrameBaseActivity implements UserHomeCard.UserHomeCallback {

    /**
     * The tabs in order: the "Class" value that selects it, its label and its page. A page joins
     * with one line, e.g. new Tab(AppConstants.CLASS_HOME_TAB_NAME, R.string.main_tab_class,
     * TimelineHomeFragment.class); labels main_tab_community and main_tab_chat are there too.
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

    private LinearLayout tabRow;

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

    /** A screen that is not in the build yet, opened by name. */
    private Intent byName(String className) {
        return new Intent().setClassName(this, className);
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
        startActivity(byName("com.ralvodor.activity.v3.MyBeiMiaoAty"));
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
        startActivity(byName("com.ralvodor.activity.AttenceCardBindAct").putParcelableArrayListExtra("baby", babies));
    }

    @Override
    public void onWarningPlanClick() {
        noScreen();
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
        startActivity(byName("com.ralvodor.module.family.FamilyManagementActivity").putExtra("classCheckin", currentClass()));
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
