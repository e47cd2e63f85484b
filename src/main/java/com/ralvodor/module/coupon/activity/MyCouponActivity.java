/*
 * Shows the user's coupons on three pager pages: weike coupons, unexpired coupons and expired
 * coupons. Each page is an inflated layout holding a RefreshListView and an empty-state layout.
 * processBiz sets up adapters over in-memory lists, shows the loading view and asks
 * MyCouponPresenter for all three lists. The presenter answers through the CouponView methods,
 * which copy results into those lists, notify the adapters and switch between the list and the
 * empty layout. Only the weike list is paged, tracked by pageNo; the other two lists are reloaded
 * whole, also on a new intent or a CouponChangedEvent. Tab clicks and page swipes both end in
 * onSelectPage, which highlights one tab.
 */
package com.ralvodor.module.coupon.activity;

import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvodor.R;
import com.ralvodor.bean.CourseCouponBean;
import com.ralvodor.bean.ExpiredCouponBean;
import com.ralvodor.bean.UnExpiredCouponBean;
import com.ralvodor.event.CouponChangedEvent;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.module.coupon.adapter.CourseCouponAdapter;
import com.ralvodor.module.coupon.adapter.ExpiredCouponAdapter;
import com.ralvodor.module.coupon.adapter.UnExpiredCouponAdapter;
import com.ralvodor.module.coupon.view.CouponView;
import com.ralvodor.module.coupon.presenter.MyCouponPresenter;
import com.ralvodor.mvp_base.BaseMvpActivity;
import com.ralvodor.sharelibrary.view.CusRelativeLayoutOnlyTitle;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.LoadingUtil;
import com.ralvodor.view.HackyViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的优惠券界面
 */
public class MyCouponActivity extends BaseMvpActivity<CouponView, MyCouponPresenter> implements ViewPager.OnPageChangeListener, CouponView {

    private HackyViewPager viewPager;
    private ImageView loadingView;
    private RefreshListView weikeListView;//微课优惠券
    private RefreshListView unexpiredListView;//未过期优惠券
    private RefreshListView expiredListView;//已过期优惠券
    private ExpiredCouponAdapter expiredAdapter;
    private UnExpiredCouponAdapter unexpiredAdapter;
    private CourseCouponAdapter courseAdapter;
    private CusRelativeLayoutOnlyTitle titleBar;
    private View weikeView;
    private View unexpiredView;
    private View expiredView;
    private CouponPagerAdapter pagerAdapter;
    private RelativeLayout unexpiredTab;
    private RelativeLayout expiredTab;
    private RelativeLayout weikeTab;
    private RelativeLayout unexpiredEmptyLayout;
    private RelativeLayout expiredEmptyLayout;
    private RelativeLayout weikeEmptyLayout;
    private TextView unexpiredTabText;
    private TextView expiredTabText;
    private TextView weikeTabText;
    private View unexpiredIndicator;
    private View expiredIndicator;
    private View weikeIndicator;

    /**
     * Backing lists handed to the adapters in initListView; the refresh methods change them in
     * place rather than reassigning them, then call notifyDataSetChanged on the adapter.
     */
    private List<CourseCouponBean.CourseCoupon> courseCouponList = new ArrayList<>();
    private List<UnExpiredCouponBean.CouponBean> unexpiredCouponList = new ArrayList<>();
    private List<ExpiredCouponBean.CouponBean> expiredCouponList = new ArrayList<>();
    /**
     * The three page views in pager order: weike at 0, unexpired at 1, expired at 2.
     * CouponPagerAdapter reads this same list, and onClick and onSelectPage rely on these
     * positions.
     */
    private List<View> pageViews = new ArrayList<>();

    private static final int TAB_WEIKE = 0;
    private static final int TAB_UNEXPIRED = 1;
    private static final int TAB_EXPIRED = 2;
    //微课优惠券
    private EditText exchangeCodeEdit;
    private Button exchangeButton;
    private TextView unexpiredCouponCenterText;
    private TextView weikeCouponCenterText;

    //底部bar
    private View footerView;
    private View footClickView;
    /**
     * Page of the weike list last requested, starting at 1. onLoadMore increments it before
     * loading, onExchangeCouponSucess resets it to 1, and refreshCourseCouponList reads it to
     * choose between replacing the list and appending to it.
     */
    private int pageNo = 1;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_my_coupon);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent reloads only the unexpired and expired lists; the weike list and pageNo are
        // left as they are.
        mPresenter.loadUnExpiredCoupons(true);
        mPresenter.loadExpiredCoupons(true);
    }

    @Override
    protected void findViewById() {
        mSwipeBackLayout.setCanSwipeFinish(false);
        // An optional backString extra replaces the title bar's back text; a null or empty extra
        // keeps the default.
        String backString = getIntent().getStringExtra("backString");
        titleBar = (CusRelativeLayoutOnlyTitle) mFindViewById(R.id.rel_parent);
        if (!TextUtils.isEmpty(backString)) {
            titleBar.backText.setText(backString);
        }
        unexpiredTab = (RelativeLayout) mFindViewById(R.id.rel_tab_unexpired);
        expiredTab = (RelativeLayout) mFindViewById(R.id.rel_tab_expired);
        weikeTab = (RelativeLayout) mFindViewById(R.id.rel_tab_weike);

        // Each tab is the same included layout, so its label and bottom line are found by the
        // shared ids text and bottom_line inside that tab.
        weikeTabText = (TextView) weikeTab.findViewById(R.id.text);
        weikeIndicator = weikeTab.findViewById(R.id.bottom_line);
        weikeTabText.setText(R.string.weike_coupon);

        unexpiredTabText = (TextView) unexpiredTab.findViewById(R.id.text);
        unexpiredTabText.setText(R.string.unexpired_coupon);
        unexpiredIndicator = unexpiredTab.findViewById(R.id.bottom_line);

        expiredTabText = (TextView) expiredTab.findViewById(R.id.text);
        expiredTabText.setText(R.string.expired_coupon);
        expiredIndicator = expiredTab.findViewById(R.id.bottom_line);

        titleBar.backButton.setVisibility(View.VISIBLE);
        titleBar.titleText.setText(R.string.my_coupon_titile);

        viewPager = (HackyViewPager) mFindViewById(R.id.viewpager);
        loadingView = (ImageView) mFindViewById(R.id.mLoadView);
        // initViews needs viewPager, the tab texts and the indicators already found, since it sets
        // the pager adapter and calls onSelectPage.
        initViews();
    }

    private void initViews() {
        // The page views are inflated without a parent; CouponPagerAdapter attaches them to the
        // pager when they are needed.
        weikeView = View.inflate(this, R.layout.layout_my_coupon_weike, null);
        unexpiredView = View.inflate(this, R.layout.layout_my_coupon_unexpired, null);
        expiredView = View.inflate(this, R.layout.layout_my_coupon_expired, null);
        exchangeCodeEdit = (EditText) weikeView.findViewById(R.id.edit_exchange_code);
        exchangeButton = (Button) weikeView.findViewById(R.id.btn_exchange);
        weikeEmptyLayout = (RelativeLayout) weikeView.findViewById(R.id.rel_empty);
        weikeListView = (RefreshListView) weikeView.findViewById(R.id.lv_weike_coupon);
        unexpiredListView = (RefreshListView) unexpiredView.findViewById(R.id.lv_unexpired_coupon);
        unexpiredEmptyLayout = (RelativeLayout) unexpiredView.findViewById(R.id.rel_unexpired_empty);
        unexpiredCouponCenterText = (TextView) unexpiredView.findViewById(R.id.tv_coupon_center);
        weikeCouponCenterText = (TextView) weikeView.findViewById(R.id.tv_weike_coupon_center);
        expiredListView = (RefreshListView) expiredView.findViewById(R.id.lv_expired_coupon);
        expiredEmptyLayout = (RelativeLayout) expiredView.findViewById(R.id.rel_expired_empty);

        pageViews.add(weikeView);
        pageViews.add(unexpiredView);
        pageViews.add(expiredView);
        pagerAdapter = new CouponPagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // Styles the first tab and records its tracking event on start, because tab styling
        // changes only in onSelectPage and adding the listener does not report the page already
        // shown.
        onSelectPage(0);
    }

    @Override
    protected void setListener() {
        titleBar.backButton.setOnClickListener(this);
        weikeTab.setOnClickListener(this);
        unexpiredTab.setOnClickListener(this);
        expiredTab.setOnClickListener(this);
        unexpiredCouponCenterText.setOnClickListener(this);
        weikeCouponCenterText.setOnClickListener(this);
        exchangeButton.setOnClickListener(this);
        // Pull-to-refresh is turned off for this list in initListView, so onRefresh does nothing
        // and only loading more is handled.
        weikeListView.setMyListViewListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Advances to the next page before requesting it, so refreshCourseCouponList sees
                // pageNo above 1 and appends instead of replacing.
                pageNo++;
                mPresenter.loadCourseCoupons(false, pageNo);
            }
        });
    }

    @Override
    protected void processBiz() {
        // The adapters must exist before any result comes back, since the refresh methods call
        // notifyDataSetChanged on them; that is why initListView runs before the three loads.
        initListView();
        showLoadingView();
        // The weike list starts at pageNo 1 and, unlike the other two lists, is requested with
        // showLoading false.
        mPresenter.loadCourseCoupons(false, pageNo);
        mPresenter.loadUnExpiredCoupons(true);
        mPresenter.loadExpiredCoupons(true);
    }

    @Override
    public void refresh(Object... params) {

    }

    @Override
    public void onClick(View v) {
        // FastClickUtil drops a click that follows another too quickly, so a double tap does not
        // send two exchanges or open the center twice.
        if (!FastClickUtil.isFastClick()) {
            switch (v.getId()) {
                case R.id.btn_back:
                    finish();
                    break;
                case R.id.rel_tab_weike:
                    // Changing the pager item fires onPageSelected, which restyles the tabs; the
                    // tab clicks do not style anything themselves.
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.rel_tab_unexpired:
                    viewPager.setCurrentItem(1);
                    break;
                case R.id.rel_tab_expired:
                    viewPager.setCurrentItem(2);
                    break;
                case R.id.tv_coupon_center://领取优惠券
                // The footer under the unexpired list and both coupon center links all open the
                // receive center.
                case R.id.rel_foot_view:
                case R.id.tv_weike_coupon_center://领取优惠券
                    mPresenter.openReceiveCenter(this);
                    break;
                case R.id.btn_exchange:
                    // The code text goes to the presenter as typed, even when it is empty.
                    mPresenter.exchangeCoupon(exchangeCodeEdit.getText().toString());
                    EventTracker2.getInstance().trackEvent(this, getString(R.string.event_Course_notes_exchange));
                    break;
            }
        }
    }

    @Override
    public MyCouponPresenter initPresenter() {
        return new MyCouponPresenter();
    }

    @Override
    public void showLoadingView() {
        // When loadingView was not found, nothing is hidden or shown. Otherwise all three lists
        // are hidden while loading. stopLoadingView does not show them again; only the refresh
        // methods do, once data arrives.
        if (loadingView != null) {
            LoadingUtil.setLoading(loadingView, true);
            unexpiredListView.setVisibility(View.GONE);
            expiredListView.setVisibility(View.GONE);
            weikeListView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void stopLoadingView() {
        if (loadingView != null) {
            LoadingUtil.setLoading(loadingView, false);
            loadingView.setVisibility(View.GONE);
        }
        // The refresh and load-more states of every list are stopped even when loadingView is
        // null, so a finished load-more also ends that list's loading state.
        weikeListView.stopRefresh();
        weikeListView.stopLoadMore();
        unexpiredListView.stopRefresh();
        unexpiredListView.stopLoadMore();
        expiredListView.stopRefresh();
        expiredListView.stopLoadMore();
    }

    @Override
    public void setReTryView() {

    }

    @Override
    public void initListView() {
        courseAdapter = new CourseCouponAdapter(this, courseCouponList);
        // The weike list loads more by itself through setmEnableAutoLoad; pull-load stays off
        // until refreshCourseCouponList receives a batch of at least 15.
        weikeListView.setPullRefreshEnable(false);
        weikeListView.setPullLoadEnable(false);
        weikeListView.setmEnableAutoLoad(true);
        weikeListView.setAdapter(courseAdapter);

        unexpiredAdapter = new UnExpiredCouponAdapter(this, unexpiredCouponList, mPresenter);
        unexpiredListView.setPullRefreshEnable(false);
        unexpiredListView.setPullLoadEnable(false);
        // The footer is added once here and routes its clicks to onClick under rel_foot_view,
        // which opens the receive center.
        footerView = View.inflate(this, R.layout.layout_my_coupon_unexpired_footer_view, null);
        footClickView = footerView.findViewById(R.id.rel_foot_view);
        footClickView.setOnClickListener(this);
        unexpiredListView.addFooterView(footerView);
        unexpiredListView.setAdapter(unexpiredAdapter);

        expiredAdapter = new ExpiredCouponAdapter(this, expiredCouponList, mPresenter);
        expiredListView.setPullRefreshEnable(false);
        expiredListView.setPullLoadEnable(false);
        expiredListView.setAdapter(expiredAdapter);

    }

    @Override
    public void refreshUnExpiredCouponListView(List<UnExpiredCouponBean.CouponBean> couponBeanList) {
        // A null or empty result shows the empty layout and leaves unexpiredCouponList untouched.
        // A non-empty result replaces the whole list, because this list is never paged.
        if (couponBeanList != null && couponBeanList.size() > 0) {
            unexpiredCouponList.clear();
            unexpiredCouponList.addAll(couponBeanList);
            unexpiredAdapter.notifyDataSetChanged();
            unexpiredListView.setVisibility(View.VISIBLE);
            unexpiredEmptyLayout.setVisibility(View.GONE);
        } else {
            unexpiredListView.setVisibility(View.GONE);
            unexpiredEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSelectPage(int position) {
        // Only positions 0 to 2 restyle the tabs. The chosen tab gets color _333333 and its bottom
        // line; the others get _b4b5b6 and no line. Only the weike page records a tracking event,
        // on every selection including the first.
        if (position == 0) {
            weikeTabText.setTextColor(getResources().getColor(R.color._333333));
            weikeIndicator.setVisibility(View.VISIBLE);
            expiredTabText.setTextColor(getResources().getColor(R.color._b4b5b6));
            expiredIndicator.setVisibility(View.GONE);
            unexpiredTabText.setTextColor(getResources().getColor(R.color._b4b5b6));
            unexpiredIndicator.setVisibility(View.GONE);
            EventTracker2.getInstance().trackEvent(this, getString(R.string.event_my_coupons_Course_notes));
        } else if (position == 1) {
            unexpiredTabText.setTextColor(getResources().getColor(R.color._333333));
            unexpiredIndicator.setVisibility(View.VISIBLE);
            expiredTabText.setTextColor(getResources().getColor(R.color._b4b5b6));
            expiredIndicator.setVisibility(View.GONE);
            weikeTabText.setTextColor(getResources().getColor(R.color._b4b5b6));
            weikeIndicator.setVisibility(View.GONE);
        } else if (position == 2) {
            expiredTabText.setTextColor(getResources().getColor(R.color._333333));
            expiredIndicator.setVisibility(View.VISIBLE);
            unexpiredTabText.setTextColor(getResources().getColor(R.color._b4b5b6));
            unexpiredIndicator.setVisibility(View.GONE);
            weikeTabText.setTextColor(getResources().getColor(R.color._b4b5b6));
            weikeIndicator.setVisibility(View.GONE);

        }
    }

    @Override
    public void refreshExpiredCouponListView(List<ExpiredCouponBean.CouponBean> couponBeanList) {
        // Same rule as the unexpired list: data replaces the held list, while null or empty shows
        // the empty layout without clearing it.
        if (couponBeanList != null && couponBeanList.size() > 0) {
            expiredCouponList.clear();
            expiredCouponList.addAll(couponBeanList);
            expiredAdapter.notifyDataSetChanged();
            expiredListView.setVisibility(View.VISIBLE);
            expiredEmptyLayout.setVisibility(View.GONE);
        } else {
            expiredListView.setVisibility(View.GONE);
            expiredEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void showErrorToast(String errorMsg) {
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showLoginTip() {
        LoginHelper.startLogin(this, 1);
    }

    @Override
    public void refreshCourseCouponList(List<CourseCouponBean.CourseCoupon> courseCouponListParam) {
        if (courseCouponListParam != null && courseCouponListParam.size() > 0) {
            // The held list is cleared only on page 1; later pages append, so a first page of 15
            // followed by a second page of 7 shows 22 rows.
            if (pageNo == 1) {
                courseCouponList.clear();
            }
            courseCouponList.addAll(courseCouponListParam);
            courseAdapter.notifyDataSetChanged();
            weikeListView.setVisibility(View.VISIBLE);
            // Fewer than 15 new items turns pull-load off: a batch of 15 keeps it on, a batch of 7
            // turns it off.
            weikeListView.setPullLoadEnable(courseCouponListParam.size() < 15 ? false : true);
            weikeEmptyLayout.setVisibility(View.GONE);
        } else {
            // An empty or null answer shows the empty layout only on page 1. On a later page it
            // just stops further loading and keeps the rows already shown.
            if (pageNo == 1) {
                weikeListView.setVisibility(View.GONE);
                weikeEmptyLayout.setVisibility(View.VISIBLE);
            } else {
                weikeListView.setPullLoadEnable(false);
            }
        }
    }

    @Override
    public void onExchangeCouponSucess() {
        // Clears the typed code and reloads the weike list from page 1, which makes
        // refreshCourseCouponList replace the list so the exchanged coupon can appear.
        exchangeCodeEdit.setText("");
        pageNo = 1;
        mPresenter.loadCourseCoupons(false, pageNo);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swipes and tab clicks both restyle the tabs through onSelectPage.
        onSelectPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    public void onEvent(CouponChangedEvent couponChangedEvent) {
        // A coupon change reloads the valid list, where a new coupon lands, and the expired one.
        mPresenter.loadUnExpiredCoupons(true);
        mPresenter.loadExpiredCoupons(true);
    }

    /**
     * Serves the three prebuilt page views. instantiateItem attaches the held view and returns it
     * as the page key, and isViewFromObject compares by identity. destroyItem detaches that same
     * view so it can be attached again later; this adapter never recreates a view.
     */
    public class CouponPagerAdapter extends PagerAdapter {
        private List<View> views;

        public CouponPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = views.get(position);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

    }
}
