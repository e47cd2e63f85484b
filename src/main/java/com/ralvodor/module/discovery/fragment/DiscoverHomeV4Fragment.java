/*
 * Loads the discover page's tab set, builds one child fragment per recognised tab, and pages them
 * in a ViewPager under a SlidingTabLayout strip. While the request runs, the tabs and pager are
 * hidden behind a loading image, and a failure swaps in a view whose button repeats the request.
 * The fragments list is shared by showTabs, the pager adapter and the tracking helpers.
 * currentPosition records which page is being tracked, so that page-start and page-end events stay
 * paired on swipes and on resume and pause.
 */
package com.ralvodor.module.discovery.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvodor.R;
import com.ralvodor.base.BaseListFragment;
import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.bean.DiscoverV4Bean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.discovery.data.DiscoveryModuleLoader;
import com.ralvodor.module.home.ui.SuperBrandPlateFragment;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LoadingUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述: 主发现页
 */

public class DiscoverHomeV4Fragment extends FrameBaseFragment {

    private ViewPager           viewPager;
    private SlidingTabLayout    tabLayout;
    private ImageView           loadingImage;
    private View                loadFailView;
    /**
     * Index of the page whose tracking was last started; it starts at 0 and only page selection
     * changes it.
     */
    private int                 currentPosition;
    private DiscoveryModuleLoader   dataRequest = new DiscoveryModuleLoader();
    /**
     * The same list object is handed to DiscoverPagerAdapter, so clearing or adding here changes
     * what the adapter counts.
     */
    private List<FrameBaseFragment> fragments   = new ArrayList<>();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_discovery_home_v4, container, false);
    }

    @Override
    protected void initView() {
        tabLayout = (SlidingTabLayout) rootView.findViewById(R.id.tab_layout);
        viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
        loadingImage = (ImageView) rootView.findViewById(R.id.iv_loading);
        loadFailView = rootView.findViewById(R.id.ly_loading_fail);
        loadFailView.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry runs the full load again, and setLoading hides this view when it starts.
                loadData();
            }
        });
    }

    @Override
    protected void initListener() {
    }

    @Override
    protected void initData() {
        setTrackerWorker(null); // 跟踪统计
        loadData();
    }

    private void loadData() {
        setLoading(true);
        dataRequest.loadDiscoverModules(new HttpCallback2() {
            @Override
            public void onSuccess(int code, String result) {
                // An answer that comes after the fragment has left its screen is dropped.
                if (!isAdded()) {
                    return;
                }
                setLoading(false);
                // JsonUtil parses the body; if that yields null, showTabs still runs and builds a
                // pager with no pages.
                showTabs(JsonUtil.fromJson(result, DiscoverV4Bean.class));
            }

            @Override
            public void onFailure(int code, Throwable error) {
                showLoadFailed();
            }
        });
    }

    private void showTabs(DiscoverV4Bean bean) {
        // Any previous tab set is dropped before the new one is built.
        if (!FastClickUtil.isEmpty(fragments)) {
            fragments.clear();
        }
        if (null != bean && !FastClickUtil.isEmpty(bean.tab)) {
            for (DiscoverV4Bean.TabBean item : bean.tab) {
                // Tab ids other than these three are skipped, so the pager can hold fewer pages
                // than bean.tab has entries; the hot and plate tabs receive the whole bean, while
                // the community tab loads its own data.
                if (item.id == 1001) {
                    fragments.add(new DiscoverHotItemFragment().setBean(bean).setTitle(item.name));
                } else if (item.id == 2001) {
                    fragments.add(new DiscoverPlateItemFragment().setPlate(bean).setTitle(item.name));
                } else if (item.id == 3001) {
                    fragments.add(new DiscoverCommunityItemFragment().setTitle(item.name));
                }
            }
        }
        // A new adapter is made on each call and shares the fragments list; the child fragment
        // manager keeps the pages nested inside this fragment.
        DiscoverPagerAdapter pagerAdapter = new DiscoverPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setCustomTabView(R.layout.activity_discover_tab_item, R.id.tv_title);
        tabLayout.setSelectedTextColor(getResources().getColor(R.color._333333));
        tabLayout.setSelectedIndicatorColors(SkinManager.getSkinColor(getContext()));
        tabLayout.setSelectedIndicatorWidth(DensityUtil.dip2px(getContext(), 20.0F));
        tabLayout.setDividerColors(getResources().getColor(R.color.white));
        tabLayout.setTabMode(1);
        // The strip is bound last, once the pager has its adapter and the tab style is set.
        tabLayout.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Tracking for the page being left ends before the new one starts; swiping from
                // page 0 to page 2 ends page 0, starts page 2 and sets currentPosition to 2.
                trackPageEnd(currentPosition);
                trackPageStart(position);
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setLoading(boolean loading) {
        if (loading) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            LoadingUtil.setLoading(loadingImage, true);
        } else {
            tabLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            LoadingUtil.setLoading(loadingImage, false);
        }
        // Both branches hide the failure view, so starting a retry load also clears it.
        loadFailView.setVisibility(View.GONE);
    }

    private void showLoadFailed() {
        tabLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        LoadingUtil.setLoading(loadingImage, false);
        loadFailView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onEvent2(Object... obj) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming restarts tracking for the visible page, paired with the end event sent in
        // onPause.
        trackPageStart(currentPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
        trackPageEnd(currentPosition);
    }

    private void trackPageEnd(int position) {
        // Events are sent only when FastClickUtil.isValidIndex accepts the position for the
        // current fragments list; the tracked name comes from the child fragment's getPageName.
        if (FastClickUtil.isValidIndex(fragments, position)) {
            String name = fragments.get(position).getPageName();
            EventTracker.onPageEnd(name);
            LogUtil.debug(String.format("End pos=%s, name=%s", position, name));
        }
    }

    private void trackPageStart(int position) {
        if (FastClickUtil.isValidIndex(fragments, position)) {
            String name = fragments.get(position).getPageName();
            EventTracker.onPageStart(name);
            LogUtil.debug(String.format("Start pos=%s, name=%s", position, name));
        }
    }

    /**
     * Adapter
     */
    private class DiscoverPagerAdapter extends FragmentPagerAdapter {

        /**
         * Shares the outer fragment's list, so getCount follows whatever showTabs has put there.
         */
        private final List<FrameBaseFragment> fragments;

        /**
         * FragmentPagerAdapter calls getItem for a position only when its fragment manager does
         * not already hold a page for it.
         */
        @Override
        public Fragment getItem(int position) {
            return getFragment(position);
        }

        DiscoverPagerAdapter(FragmentManager fragmentManager, List<FrameBaseFragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        public FrameBaseFragment getFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come only from BaseListFragment or SuperBrandPlateFragment pages; any other
            // page type gets an empty tab label.
            FrameBaseFragment tabFragment = getFragment(position);
            if (tabFragment instanceof BaseListFragment) {
                return ((BaseListFragment) tabFragment).getTitle();
            } else if (tabFragment instanceof SuperBrandPlateFragment) {
                return ((SuperBrandPlateFragment) tabFragment).getTitle();
            }
            return "";
        }
    }
}
