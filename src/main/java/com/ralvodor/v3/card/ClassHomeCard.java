/*
 * Drives a class home screen that is already inflated under a root ViewGroup. It shows or hides
 * parts of that tree for a numbered state and forwards clicks to a ClassHomeListener. It also
 * posts CardStateEvent objects through EventBus, so other code learns the list, notify, name and
 * visibility flags. The constructor looks up every child view by id at once, so those views must
 * already exist in the root. The enroll list, fail view and loading spinner are overlays that are
 * inflated on first use, added to the root, and then reused by switching their visibility.
 * setState is the main entry point, and it runs showLoading(false) before it applies its own
 * visibility.
 */
package com.ralvodor.v3.card;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.event.CardStateEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ImageOptionsFactory;
import com.ralvodor.util.LoadingUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.view.feature.TimelineHomeHeader;
import com.imageloader.DisplayConfig;
import com.imageloader.ImageLoader2;

import pull.pullableview.RefreshLayout;

public class ClassHomeCard implements View.OnClickListener {

    private ViewGroup rootView;
    private TimelineHomeHeader header;
    private View classListView;
    private TextView classInfoText;
    private RoundedCornerImageView avatarView;
    private RefreshLayout classListLayout;
    private TextView additionalText;
    private TextView emptyText;
    private TextView confirmText;
    private ImageView loadingImage;
    private TextView confirmCancelText;
    private TextView refreshText;
    private View dowhatView;
    private TextView kindergartenText;
    /**
     * Stays null until setListener is called; until then onClick ignores every click.
     */
    private ClassHomeListener listener;
    /**
     * Stays null until setState(4) is first called, so setState and setAdapter both check it for
     * null.
     */
    private View enrollView;
    private View failView;
    private RefreshListView enrollList;
    private String babyName;
    /**
     * These two values go straight to setVisibility, where 0 and 8 equal View.VISIBLE and
     * View.GONE.
     */
    private int visibleState = 0;
    private int goneState = 8;
    private String switchClassText;
    private String pendingText;

    /**
     * The cast fails if the view given is not a ViewGroup, because the overlays are added to it
     * later.
     */
    public ClassHomeCard(View rootView) {
        this.rootView = (ViewGroup) rootView;
        initViews(getContext());
    }

    View findView(int id) {
        return rootView.findViewById(id);
    }

    Context getContext() {
        return rootView.getContext();
    }

    Resources getResources() {
        return rootView.getResources();
    }

    int toPixels(int dp) {
        return DensityUtil.dip2px(getContext(), dp);
    }

    /**
     * The lookups must come before setClickListeners, which dereferences each view. Any id missing
     * from the tree gives null and then a NullPointerException there.
     */
    public void initViews(Context context) {
        switchClassText = getContext().getString(R.string.btn_switch_class);
        classListView = findView(R.id.view_classlist);
        classListLayout = (RefreshLayout) findView(R.id.lv_class_list);
        header = (TimelineHomeHeader) findView(R.id.timeline_header);

        refreshText = (TextView) findView(R.id.tv_refresh);

        dowhatView = findView(R.id.text_classhome_dowhat);
        kindergartenText = (TextView) findView(R.id.tv_nearbykingdergarten);

        avatarView = (RoundedCornerImageView) findView(R.id.home_baby_avatar);
        classInfoText = (TextView) findView(R.id.home_baby_classinfo);
        additionalText = (TextView) findView(R.id.home_babyinfo_additional);
        emptyText = (TextView) findView(R.id.home_baby_empty);
        confirmText = (TextView) findView(R.id.home_baby_confirm);
        confirmCancelText = (TextView) findView(R.id.home_baby_confirm_cancel);
        setClickListeners();
    }

    /**
     * Registers this card on nine views, and each of their ids has a case in onClick;
     * classInfoText is not registered.
     */
    private void setClickListeners() {

        header.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        additionalText.setOnClickListener(this);
        emptyText.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        confirmCancelText.setOnClickListener(this);

        dowhatView.setOnClickListener(this);
        kindergartenText.setOnClickListener(this);

        refreshText.setOnClickListener(this);
    }

    public RefreshLayout getClassListLayout() {
        return classListLayout;
    }

    /**
     * Ids that have no case fall through and do nothing.
     */
    @Override
    public void onClick(View v) {
        if (null == listener) {
            return;
        }

        int id = v.getId();
        switch (id) {
            case R.id.timeline_header:
                listener.onFirstAction();
                break;
            case R.id.home_baby_avatar:
                listener.onAvatarClick();
                break;
            case R.id.home_babyinfo_additional:
                listener.onAdditionalClick();
                break;
            case R.id.home_baby_empty:
                listener.onEmptyClick();
                break;
            case R.id.home_baby_confirm:
                listener.onConfirmClick();
                break;
            case R.id.home_baby_confirm_cancel:
                listener.onConfirmCancelClick();
                break;
            case R.id.text_classhome_dowhat:
                listener.onDoWhatClick();
                break;
            case R.id.tv_nearbykingdergarten:
                listener.onNearbyKindergartenClick();
                break;
            case R.id.tv_refresh:
                listener.onRefreshClick();
                break;
        }

    }

    /**
     * State 1 shows the class list, states 2 and 3 show two baby info layouts, and state 4 opens
     * the enroll overlay. Any other value uses the default branch; only 0 there shows the do-what
     * row, so 5 hides it.
     */
    public void setState(int state) {
        // The enroll overlay is hidden for any state except 4; the null check covers the time
        // before it has been created.
        if (state != 4 && null != enrollView) {
            enrollView.setVisibility(goneState);
        }

        refreshText.setVisibility(LoginHelper.isLoggedIn() ? View.VISIBLE : View.GONE);
        // showLoading(false) makes the header and classListLayout visible and hides the fail view.
        // The lines that follow then set visibility for each state, so moving this call later
        // would undo them.
        showLoading(false);

        // The header is visible only in state 1; in every other state it stays hidden.
        header.setVisibility(state == 1 ? View.VISIBLE : View.GONE);

        switch (state) {
            case 1:
                // The four info rows are toggled through their parent ViewGroups, so each call
                // hides or shows the whole row that contains that view.
                classListView.setVisibility(visibleState);
                classListLayout.setVisibility(visibleState);

                CardStateEvent e2 = new CardStateEvent();
                // State 1 is the only state that posts classListFlag 1 together with notifyFlag 1.
                e2.classListFlag = 1;
                e2.notifyFlag = 1;
                EventBus.post(e2);

                ((ViewGroup)dowhatView.getParent()).setVisibility(goneState);
                ((ViewGroup)avatarView.getParent()).setVisibility(goneState);
                ((ViewGroup)additionalText.getParent()).setVisibility(goneState);
                ((ViewGroup)confirmText.getParent()).setVisibility(goneState);
                break;
            // State 2 shows the avatar row and the additional-info row but keeps the confirm row
            // hidden.
            case 2:
                classListView.setVisibility(visibleState);
                classListLayout.setVisibility(goneState);

                CardStateEvent e = new CardStateEvent();
                e.classListFlag = 0;
                e.notifyFlag = 0;
                EventBus.post(e);

                ((ViewGroup)dowhatView.getParent()).setVisibility(goneState);
                ((ViewGroup)avatarView.getParent()).setVisibility(visibleState);
                ((ViewGroup)additionalText.getParent()).setVisibility(visibleState);
                ((ViewGroup)confirmText.getParent()).setVisibility(goneState);
                break;
            // State 3 differs from state 2 only by swapping the additional-info row for the
            // confirm row.
            case 3:
                classListView.setVisibility(visibleState);
                classListLayout.setVisibility(goneState);

                CardStateEvent e1 = new CardStateEvent();
                e1.classListFlag = 0;
                e1.notifyFlag = 0;
                EventBus.post(e1);

                ((ViewGroup)dowhatView.getParent()).setVisibility(goneState);
                ((ViewGroup)avatarView.getParent()).setVisibility(visibleState);
                ((ViewGroup)additionalText.getParent()).setVisibility(goneState);
                ((ViewGroup)confirmText.getParent()).setVisibility(visibleState);
                break;
            // State 4 changes nothing except the enroll overlay and posts no event. Rows and
            // events keep whatever values earlier calls and showLoading(false) left.
            case 4:
                showEnrollList();
                break;
            default:
                classListView.setVisibility(goneState);

                ((ViewGroup)dowhatView.getParent()).setVisibility(state == 0 ? visibleState : goneState);
                ((ViewGroup)avatarView.getParent()).setVisibility(goneState);
                ((ViewGroup)additionalText.getParent()).setVisibility(goneState);
                ((ViewGroup)confirmText.getParent()).setVisibility(goneState);
                // Only notifyFlag is set on this event; its other fields keep whatever
                // CardStateEvent defaults to.
                CardStateEvent e3 = new CardStateEvent();
                e3.notifyFlag = 0;
                EventBus.post(e3);
                break;
        }
    }

    /**
     * Maps true to visibleFlag 1 and false to 0.
     */
    public void postVisibleFlag(boolean show) {
        CardStateEvent e0 = new CardStateEvent();
        e0.visibleFlag = show ? 1 : 0;
        EventBus.post(e0);
    }

    /**
     * The first call builds the overlay, and later calls only make it visible again. A freshly
     * inflated view is already visible, so the first call needs no setVisibility.
     */
    private void showEnrollList() {
        if (enrollView == null) {
            enrollView = View.inflate(getContext(), R.layout.class_home_enroll_simple, null);
            // A clickable overlay consumes touches, so the views beneath it do not react while it
            // is shown.
            enrollView.setClickable(true);
            enrollList = (RefreshListView) enrollView.findViewById(R.id.enroll_list);
            enrollList.setPullRefreshEnable_Gone(false);
            // The list height is kept between 24 dp and 200 dp, converted to pixels for the
            // current density.
            int minHeight = DensityUtil.dip2px(getContext(), 24f);
            int maxHeight = DensityUtil.dip2px(getContext(), 200f);
            enrollList.setHeightRange(minHeight, maxHeight);
            // The overlay fills the root and is drawn above the children added before it.
            rootView.addView(enrollView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {

            enrollView.setVisibility(visibleState);
        }
    }

    /**
     * Creates the fail view and adds it to the root on the first call only. It starts visible, so
     * a caller that wants it hidden must hide it.
     */
    public View getFailView(){
        if(failView == null){
            failView = View.inflate(getContext(), R.layout.bm_layout_cus_failview, null);
            rootView.addView(failView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return failView;
    }

    /**
     * Does nothing until state 4 has created enrollList, so setState(4) must be called before the
     * adapter can take effect.
     */
    public void setAdapter(BaseAdapter adapter) {
        if (null != enrollList) {
            enrollList.setAdapter(adapter);
        }
    }

    /**
     * Updates the info text and the header name, then broadcasts the name in a CardStateEvent.
     */
    public void setBabyName(String babyName, boolean isSingle) {
        this.babyName = babyName;

        classInfoText.setText(getContext().getString(R.string.home_babyinfo_see, babyName));
        header.setName(babyName);

        CardStateEvent e = new CardStateEvent();
        e.babyName = babyName;
        EventBus.post(e);
    }

    public String getBabyNameText() {
        // String concatenation turns a never-set name into the text "null", not into null.
        return "" + babyName;
    }

    /**
     * A null or empty class keeps the "see" text. Otherwise the complete text is formatted with
     * the class first and the name second.
     */
    public void setBabyInfo(String babyClass) {
        if (TextUtils.isEmpty(babyClass)) {
            classInfoText.setText(getContext().getString(R.string.home_babyinfo_see, babyName));
        } else {
            classInfoText.setText(getContext().getString(R.string.home_babyinfo_complete, babyClass, getBabyNameText()));
        }
    }

    public void loadAvatar(String url) {
        DisplayConfig config = ImageOptionsFactory.getAvatarOptions();

        ImageLoader2.getInstance().displayImage(url, avatarView, config);
    }

    /**
     * The mapping is inverted: true posts notifyFlag 0 and false posts 1.
     */
    public void postNotifyFlag(boolean show) {
        CardStateEvent ec = new CardStateEvent();
        ec.notifyFlag = show ? 0 : 1;
        EventBus.post(ec);
    }

    public void setListener(ClassHomeListener listener) {
        this.listener = listener;
    }

    /**
     * nameFlag is 1 only when ParseUtil.formatCount gives back a non-empty string for the value.
     */
    public void updateBabyEmpty(int colorValid) {
        String name = ParseUtil.formatCount(colorValid);
        CardStateEvent ce = new CardStateEvent();
        ce.nameFlag = TextUtils.isEmpty(name) ? 0 : 1;
        EventBus.post(ce);
    }

    /**
     * onClick calls nine of these callbacks; onSecondAction and onThirdAction are not called by
     * this card.
     */
    public interface ClassHomeListener {

        public void onFirstAction();

        public void onSecondAction();

        public void onThirdAction();

        public void onDoWhatClick();

        public void onNearbyKindergartenClick();

        public void onAvatarClick();

        public void onAdditionalClick();

        public void onEmptyClick();

        public void onConfirmClick();

        public void onConfirmCancelClick();

        public void onRefreshClick();

    }

    /**
     * Every call, even one with false, creates the spinner overlay on first use and hides the fail
     * view.
     */
    public void showLoading(boolean isLoading) {
        if (loadingImage == null) {
            View loadRoot = View.inflate(getContext(), R.layout.layout_cus_loadview, null);
            // The view is 60 dp wide and centred through RelativeLayout rules, which take effect
            // only when the root is a RelativeLayout.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(DensityUtil.dip2px(loadRoot.getContext(), 60f), ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            rootView.addView(loadRoot, lp);
            loadingImage = (ImageView) loadRoot.findViewById(R.id.iv_loading);
        }

        LoadingUtil.setLoading(loadingImage, isLoading);

        // The header and class list are hidden while loading is true and shown otherwise; setState
        // then narrows them again for its state.
        if (null != header) {
            header.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }

        if (null != classListLayout) {
            classListLayout.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }

        // getFailView may add the fail view here for the first time, so it is hidden straight
        // away.
        getFailView().setVisibility(View.GONE);
    }

    /**
     * className is not used; this gives the same result as setState(1).
     */
    public void switchToClassList(String className) {
        setState(1);
    }

    public TimelineHomeHeader getHeader() {
        return header;
    }
}
