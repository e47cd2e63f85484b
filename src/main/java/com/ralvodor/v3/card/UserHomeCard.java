/*
 * Drives a user home screen from an already-inflated root view: it looks up the header and row
 * views by id, gives each row an icon and label, and registers itself as the click listener for
 * all of them. The constructor runs bindViews, then setupCards, then bindListeners, since the
 * later two use the fields the first assigns. Callers switch rows on or off through
 * showNotLoggedIn, showLoggedIn and the visibility setters, and receive taps through a
 * UserHomeCallback. A SharedPrefs flag records whether the beimiao row's dot has been dismissed,
 * so it stays hidden across rebuilds.
 */
package com.ralvodor.v3.card;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.HabitBabyBean;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.ImageOptionsFactory;
import com.imageloader.ImageLoader;
import com.imageloader.ImageLoader2;

import base.app.util.SharedPrefs;

public class UserHomeCard implements View.OnClickListener {

    /**
     * SharedPrefs key that is written true the first time the beimiao row is tapped while its dot
     * shows; setupCards reads it to decide the dot's initial visibility.
     */
    private static final String CLICKED_MYBEIMIAO_KEY = "CLICKED_MYBEIMIAO";

    private View rootView;
    private TextView editButton;

    private ScrollView scrollView;
    private View infoView;
    private TextView usernameView;
    private RoundedCornerImageView headIcon;
    private LinearLayout bottomLayout;
    private NewToolbarCard beimiaoCard;
    private NewToolbarCard historyCard;
    private NewToolbarCard memoryCard;
    private NewToolbarCard lifeCard;
    private NewToolbarCard payHistoryCard;
    private NewToolbarCard courseCard;
    private NewToolbarCard warningPlanCard;
    private NewToolbarCard settingCard;
    private NewToolbarCard secureCard;
    private NewToolbarCard helpCard;
    private NewToolbarCard attendanceCard;
    private NewToolbarCard couponCard;
    private NewToolbarCard financeCard;
    private NewToolbarCard familyCard;
    private View financeDivider;
    private View cardDivider;
    private NewToolbarCard walletCard;

    /**
     * Passed unchanged to onPayHistoryClick when the pay history row is tapped; it stays null
     * until a caller assigns it.
     */
    public String payHistoryExtra;
    /**
     * Every id looked up in bindViews must exist under rootView, because the looked-up views are
     * used right away and findViewById returns null for an absent id.
     */
    public UserHomeCard(View rootView) {
        this.rootView = rootView;
        initView(getContext());
    }

    View findView(int id) {
        return rootView.findViewById(id);
    }

    Context getContext() {
        return rootView.getContext();
    }

    Resources getResources2() {
        return rootView.getResources();
    }

    /**
     * Order matters: setupCards and bindListeners dereference fields that only bindViews assigns.
     */
    public void initView(Context context) {
        bindViews();
        setupCards();
        bindListeners();
    }

    private void bindViews() {
        editButton = (TextView) findView(R.id.tv_right);
        editButton.setText(R.string.modify);

        payHistoryCard = (NewToolbarCard) findView(R.id.userhome_pay_history);
        walletCard = (NewToolbarCard) findView(R.id.userhome_wallet);
        courseCard = (NewToolbarCard) findView(R.id.userhome_course);
        historyCard = (NewToolbarCard) findView(R.id.userhome_history);
        settingCard = (NewToolbarCard) findView(R.id.userhome_setting);
        secureCard = (NewToolbarCard) findView(R.id.userhome_secure);
        warningPlanCard = (NewToolbarCard) findView(R.id.userhome_warningplan);
        memoryCard = (NewToolbarCard) findView(R.id.userhome_memory);
        beimiaoCard = (NewToolbarCard) findView(R.id.userhome_my_beimiao);
        couponCard = (NewToolbarCard) findView(R.id.userhome_my_coupon);
        lifeCard = (NewToolbarCard) findView(R.id.userhome_life);
        attendanceCard = (NewToolbarCard) findView(R.id.userhome_card);
        financeCard = (NewToolbarCard) findView(R.id.userhome_licai);
        familyCard = (NewToolbarCard) findView(R.id.userhome_family);
        financeDivider = findView(R.id.divider_licai);
        helpCard = (NewToolbarCard) findView(R.id.userhome_help);

        scrollView = (ScrollView) findView(R.id.scroll);
        infoView = findView(R.id.userhome_info);
        infoView.setBackgroundResource(R.color.white);
        usernameView = (TextView) findView(R.id.tv_username);
        headIcon = (RoundedCornerImageView) findView(R.id.iv_head_icon);
        // Default avatar shown until loadHeadIcon replaces it.
        ImageLoader.displayImage(getContext(), Integer.valueOf(R.drawable.head_default), headIcon);
        bottomLayout = (LinearLayout) findView(R.id.ly_bottom_btn);
        cardDivider = findView(R.id.divider_userhome_card);

        usernameView.setTextColor(ContextCompat.getColor(getContext(), R.color.six3));
    }

    /**
     * All rows share this one listener, so onClick tells them apart by view id; the dividers get
     * no listener.
     */
    private void bindListeners() {
        findView(R.id.userhome_info).setOnClickListener(this); 
        editButton.setOnClickListener(this);
        payHistoryCard.setOnClickListener(this);
        secureCard.setOnClickListener(this);
        courseCard.setOnClickListener(this);
        historyCard.setOnClickListener(this);
        settingCard.setOnClickListener(this);
        warningPlanCard.setOnClickListener(this);
        memoryCard.setOnClickListener(this);
        beimiaoCard.setOnClickListener(this);
        lifeCard.setOnClickListener(this);
        attendanceCard.setOnClickListener(this);
        couponCard.setOnClickListener(this);
        financeCard.setOnClickListener(this);
        familyCard.setOnClickListener(this);
        helpCard.setOnClickListener(this);
        walletCard.setOnClickListener(this);
    }

    private void setupCards() {
        // Icons and labels below are fixed here; later only visibility and the dot change.
        bottomLayout.setVisibility(View.GONE);

        Resources resources = getContext().getApplicationContext().getResources();
        memoryCard.setLeftIcon(R.drawable.bm_icon_time_album);
        memoryCard.setBarText(resources.getString(R.string.userhome_memory));

        beimiaoCard.setLeftIcon(R.drawable.bm_icon_my_point);
        beimiaoCard.setBarText(resources.getString(R.string.mybeimiao));

        couponCard.setLeftIcon(R.drawable.bm_icon_my_coupon);
        couponCard.setBarText(resources.getString(R.string.my_coupon_titile));

        lifeCard.setLeftIcon(R.drawable.bm_icon_class_feed);
        lifeCard.setBarText(resources.getString(R.string.userhome_life));

        payHistoryCard.setLeftIcon(R.drawable.bm_icon_pay_record);
        payHistoryCard.setBarText(resources.getString(R.string.userhome_pay_history));

        secureCard.setLeftIcon(R.drawable.bm_icon_my_insurance);
        secureCard.setBarText(resources.getString(R.string.userhome_secure));

        courseCard.setLeftIcon(R.drawable.bm_icon_my_micro_course);
        courseCard.setBarText(resources.getString(R.string.userhome_course_default));

        historyCard.setLeftIcon(R.drawable.bm_icon_community_record);
        historyCard.setBarText(resources.getString(R.string.userhome_history_default));

        settingCard.setLeftIcon(R.drawable.bm_icon_system_setting);
        settingCard.setBarText(resources.getString(R.string.userhome_setting));

        attendanceCard.setLeftIcon(R.drawable.bm_icon_attence_card);
        attendanceCard.setBarText(resources.getString(R.string.userhome_card));

        walletCard.setLeftIcon(R.drawable.bm_icon_my_wallet);
        walletCard.setBarText(resources.getString(R.string.userhome_wallet));

        warningPlanCard.setLeftIcon(R.drawable.bm_icon_baby_security);
        warningPlanCard.setBarText(resources.getString(R.string.userhome_warning_plan));

        financeCard.setLeftIcon(R.drawable.bm_icon_finance);
        financeCard.setBarText(resources.getString(R.string.userhome_licai));

        familyCard.setLeftIcon(R.drawable.bm_icon_family);
        familyCard.setBarText(resources.getString(R.string.userhome_family));

        helpCard.setLeftIcon(R.drawable.bm_icon_help_center);
        helpCard.setBarText(resources.getString(R.string.userhome_help));

        // With nothing stored the default false makes the dot visible, so a first launch shows it
        // until the row is tapped.
        beimiaoCard.setRightDot((SharedPrefs.getBoolean(CLICKED_MYBEIMIAO_KEY, false) == true) ? View.GONE : View.VISIBLE);
        // Pay history stays hidden until a caller passes true to setPayHistoryVisible.
        setPayHistoryVisible(false);

        // 默认不显示
        setFinanceVisible(false);
    }

    /**
     * Hides the whole parent containers of the memory, pay history and warning plan rows, so any
     * other rows sharing those containers disappear too.
     */
    public void showNotLoggedIn() {
        editButton.setVisibility(View.GONE);
        headIcon.setImageResource(R.drawable.head_default);
        usernameView.setText(R.string.userhome_notlogin);

        ((ViewGroup) memoryCard.getParent()).setVisibility(View.GONE);
        ((ViewGroup) payHistoryCard.getParent()).setVisibility(View.GONE);
        ((ViewGroup) warningPlanCard.getParent()).setVisibility(View.GONE);
    }

    /**
     * Restores the three parent containers but not the avatar or name, which callers set through
     * setUserName and loadHeadIcon. Showing a container does not undo a row's own GONE, so pay
     * history still follows setPayHistoryVisible.
     */
    public void showLoggedIn() {
        editButton.setVisibility(View.VISIBLE);
        ((ViewGroup) memoryCard.getParent()).setVisibility(View.VISIBLE);
        ((ViewGroup) payHistoryCard.getParent()).setVisibility(View.VISIBLE);
        ((ViewGroup) warningPlanCard.getParent()).setVisibility(View.VISIBLE);

        // Attendance shows only when SHOW_ATTENCE is stored as "true"; "false", a missing value
        // (read as "") or any other string hides the row and its divider.
        if (TextUtils.equals("true", SharedPrefs.getString("SHOW_ATTENCE", ""))) {
            attendanceCard.setVisibility(View.VISIBLE);
            cardDivider.setVisibility(View.VISIBLE);
        } else if (TextUtils.equals("false", SharedPrefs.getString("SHOW_ATTENCE", ""))) {
            attendanceCard.setVisibility(View.GONE);
            cardDivider.setVisibility(View.GONE);
        } else {
            attendanceCard.setVisibility(View.GONE);
            cardDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles only the row itself; its parent container follows the login state methods.
     */
    public void setPayHistoryVisible(boolean visible) {
        if (visible) {
            payHistoryCard.setVisibility(View.VISIBLE);
        } else {
            payHistoryCard.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the same two views as the SHOW_ATTENCE check in showLoggedIn, so whichever runs last
     * decides what is shown.
     */
    public void setAttendanceVisible(boolean visible) {
        if (visible) {
            attendanceCard.setVisibility(View.VISIBLE);
            cardDivider.setVisibility(View.VISIBLE);
        } else {
            attendanceCard.setVisibility(View.GONE);
            cardDivider.setVisibility(View.GONE);
        }
    }

    /**
     * Row and divider move together; setupCards starts both hidden.
     */
    public void setFinanceVisible(boolean visible) {
        financeDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        financeCard.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setSecureVisible(boolean visible) {
        // Toggles the secure row and its divider by id instead of through the secureCard field.
        ViewBinder.of(rootView).setVisible(R.id.userhome_secure, visible).setVisible(R.id.divider_userhome_secure, visible);
    }

    public void setUserName(String userName) {
        usernameView.setText(userName);
    }

    public void loadHeadIcon(String url) {
        ImageLoader2.getInstance().displayImage(url, headIcon, ImageOptionsFactory.getAvatarOptions());
    }

    public void setMemoryAdapter(BaseAdapter adapter) {
        // The card is enabled only with no adapter or an empty one; an adapter holding three items
        // leaves it disabled.
        memoryCard.setEnabled(adapter == null || adapter.isEmpty());
        memoryCard.setAdapter(adapter);
    }

    public void setLifeAdapter(BaseAdapter adapter) {
        // Same enable rule as setMemoryAdapter, applied to the life row.
        lifeCard.setEnabled(adapter == null || adapter.isEmpty());
        lifeCard.setAdapter(adapter);
    }

    /**
     * Exposes the setting row so callers can adjust it beyond the icon and label set here.
     */
    public NewToolbarCard getSettingCard() {
        return settingCard;
    }

    /**
     * Until this is set, onClick ignores every tap, including tracking and dot clearing.
     */
    private UserHomeCallback listener;

    public void setListener(UserHomeCallback listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A rapid repeat tap is dropped before any other work, so it neither fires a callback nor
        // clears the dot.
        if (FastClickUtil.isFastClick()) {
            return;
        }

        if (listener == null) {
            return;
        }

        // Ids not listed fall through the switch with no action.
        switch (v.getId()) {
            case R.id.userhome_info:
                // The header checks login first: logged in it tracks an event and opens profile
                // edit, otherwise it asks for login. The edit button below skips both the check
                // and the tracking.
                if (LoginHelper.isLoggedIn()) {
                    EventTracker.trackEvent(getContext(), R.string.event_me_avatar);
                    listener.onProfileEdit();
                } else {
                    listener.onLoginRequired();
                }
                break;
            case R.id.tv_right:
                listener.onProfileEdit();
                break;
            case R.id.userhome_memory:
                listener.onMemoryClick();
                break;
            case R.id.userhome_life:
                listener.onLifeClick();
                break;
            case R.id.userhome_family:
                listener.onFamilyClick();
                break;
            case R.id.userhome_pay_history:
                listener.onPayHistoryClick(payHistoryExtra);
                break;
            case R.id.userhome_wallet:
                listener.onWalletClick();
                break;
            case R.id.userhome_course:
                listener.onCourseClick();
                break;
            case R.id.userhome_history:
                listener.onHistoryClick();
                break;
            case R.id.userhome_my_beimiao:
                // The dot is cleared and the flag persisted only while the dot is still visible;
                // the callback fires on every tap either way.
                if (beimiaoCard.getTv_circle_dot().getVisibility() == View.VISIBLE) {
                    beimiaoCard.setRightDot(View.GONE);
                    SharedPrefs.putBoolean(CLICKED_MYBEIMIAO_KEY, true);
                }
                listener.onBeimiaoClick();
                break;
            case R.id.userhome_secure:
                listener.onSecureClick();
                break;
            case R.id.userhome_licai:
                listener.onFinanceClick();
                break;
            case R.id.userhome_my_coupon:
                listener.onCouponClick();
                break;
            case R.id.userhome_warningplan:
                listener.onWarningPlanClick();
                break;
            case R.id.userhome_card:
                listener.onCardClick();
                break;
            case R.id.userhome_help:
                listener.onHelpClick();
                break;
            case R.id.userhome_setting:
                listener.onSettingClick();
                break;
        }
    }

    /**
     * Receives the screen's user actions; onPayHistoryClick gets payHistoryExtra, and each other
     * method matches one row or the header.
     */
    public interface UserHomeCallback {
        void onProfileEdit();

        void onBabyChanged(HabitBabyBean bean);

        void onPayHistoryClick(String extra);

        void onHistoryClick();

        void onBeimiaoClick();

        void onSettingClick();

        void onLoginRequired();

        void onMemoryClick();

        void onLifeClick();

        void onCardClick();

        void onWarningPlanClick();

        void onHelpClick();

        void onSecureClick();

        void onCouponClick();

        void onFinanceClick();

        void onCourseClick();

        void onFamilyClick();

        void onWalletClick();
    }

}
