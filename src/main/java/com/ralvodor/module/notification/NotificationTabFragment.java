package com.ralvodor.module.notification;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.notification.NotificationUnreadManager;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.view.SlidingTabLayout;

import java.util.Arrays;
import java.util.List;

/**
 * Hosts two NotificationFragment pages, all and homework, behind a SlidingTabLayout. Tab index 1
 * carries the unread badge.
 */
public class NotificationTabFragment extends FrameBaseFragment {
    /**
     * Key under which NotificationUnreadManager tracks the homework tab's read state.
     */
    public static final String TAB_UNREAD_KEY = "0123";
    View rootView3;
    View layoutTabs;
    SlidingTabLayout slidingTabs;
    View viewMark;
    ViewPager viewPager;

    private LayoutInflater inflater;

    private ClassGuideFragmentAty guideActivity;

    public static NotificationTabFragment newInstance() {
        return new NotificationTabFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        if (context instanceof ClassGuideFragmentAty) {
            guideActivity = (ClassGuideFragmentAty) context;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup
            parent) {
        this.inflater = inflater;
        // attachToRoot is false, so the inflated layout is returned rather than the parent.
        rootView3 = inflater.inflate(
                R.layout.bm_notification_layout_tab_list,
                parent,
                false);
        return rootView3;
    }

    @Override
    protected void initView() {
        viewMark = rootView3.findViewById(R.id.view_mark);
        layoutTabs = rootView3.findViewById(R.id.layout_tabs);
        viewPager = (ViewPager) rootView3.findViewById(R.id.viewPager);
        slidingTabs = (SlidingTabLayout) rootView3.findViewById(R.id.sliding_tabs);
        slidingTabs.setNeedUnderLine(false);
        // This is the default indicator color. applyStyle may replace it with the kindergarten
        // navigation color.
        slidingTabs.setSelectedIndicatorColors(getContext().getResources()
                .getColor(R.color._ffe100));
        slidingTabs.setDividerColors(getResources().getColor(R.color.white));
        slidingTabs.setSelectedTextColor(getContext().getResources()
                .getColor(R.color._333333));
        slidingTabs.setCustomTabView(R.layout.bm_notification_layout_tab_list_title, R.id.tv_title);
        slidingTabs.setSelectedIndicatorWidth(DensityUtil.dip2px(getContext(), 20.0F));
        slidingTabs.setTabMode(1);
        layoutTabs.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        setupPages();
    }

    private void setupPages() {
        // applyStyle runs here, after initView, so the style color replaces the default indicator
        // color set there.
        applyStyle();
        // The page order must match the title order. Index 1 must stay the homework page, because
        // the badge logic hard-codes that index.
        List<NotificationFragment> fragments = Arrays.asList(
                NotificationFragment.newInstance(false, 0),
                NotificationFragment.newInstance(true, 1));
        List<String> titles = Arrays.asList(
                getString(R.string.bm_notification_tab_all),
                getString(R.string.bm_notification_tab_homework));
        TabPagerAdapter adapter = new TabPagerAdapter(
                getChildFragmentManager(),
                fragments,
                titles);
        bindPagerAdapter(adapter);
    }

    private void bindPagerAdapter(TabPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
        slidingTabs.setViewPager(viewPager);
        slidingTabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The badge is redrawn only when markRead reports a change, so selecting the tab
                // again does no extra work.
                if (position == 1 && NotificationUnreadManager.getInstance().markRead(TAB_UNREAD_KEY)) {
                    updateUnreadBadge();
                }
            }
        });
    }

    private void updateUnreadBadge() {
        Context context = getContext();
        // The context is null once the fragment is detached. With fewer than two tabs there is no
        // tab view at index 1.
        if (context != null && slidingTabs.getTabCount() >= 2) {
            View tab = slidingTabs.getTabView(1);
            if (tab instanceof TextView) {
                TextView textView = (TextView) tab;
                if (isUnread(TAB_UNREAD_KEY)) {
                    Drawable drawable = context.getResources().getDrawable(R.drawable.shape_unread_oval_boder);
                    drawable.setBounds(0, 0, DensityUtil.dip2px(context, 6.0F), DensityUtil.dip2px(context, 6.0F));
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                } else {
                    textView.setCompoundDrawables(null, null, null, null);
                }
            }
        }
    }

    private boolean isUnread(String key) {
        return NotificationUnreadManager.getInstance().isUnread(key);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only the style is reapplied here. The pages and their data are not reloaded.
     */
    public void refresh() {
        applyStyle();
    }

    private void applyStyle() {
        if (guideActivity != null) {
            applyNavColor(guideActivity.getAppStyle());
        }
    }

    private void applyNavColor(KindergartenStyleBean styleBean) {
        // A null style passes an empty color string on. The default indicator color is given to
        // ParseUtil as the fallback.
        String navColor = styleBean == null ? "" : styleBean.navColor;
        if (slidingTabs != null) {
            slidingTabs.setSelectedIndicatorColors(ParseUtil.parseColor(navColor, getContext().getResources().getColor(R.color._ffe100)));
        }
    }

    /**
     * All pages are created up front and kept in the list, so getItem returns the same instances
     * every time.
     */
    private class TabPagerAdapter extends FragmentStatePagerAdapter {
        private final List<NotificationFragment> fragments;
        private final List<String> titles;

        TabPagerAdapter(FragmentManager fm, List<NotificationFragment> fragments,
                        List<String> titles) {
            super(fm);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // A null or empty title list gives "" for every position. Otherwise the position must
            // be within the list.
            return titles != null && !titles.isEmpty() ? titles.get(position) : "";
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public List<NotificationFragment> getFragments() {
            return fragments;
        }
    }
}
