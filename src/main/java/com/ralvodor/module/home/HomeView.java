/*
 * Home screen view: it inflates the home layout and switches among four states: content, loading,
 * fail and empty. It also attaches the presenter's fragment list to the ViewPager and tab strip,
 * and animates a notification banner and a bubble. The presenter drives it through setupViewPager,
 * the LoadStateView methods, getFailView and getViewPager. The banner is requested once when the
 * view is built; its close action slides the banner out and pops a bubble that shrinks away after
 * three seconds.
 */
package com.ralvodor.module.home;

import android.content.Context;
import android.graphics.Typeface;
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
import com.ralvodor.base.LoadStateView;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.module.home.ui.SuperBrandPlateFragment;
import com.ralvodor.notification.NotificationFloater;
import com.ralvodor.notification.view.NotificationBubbleView;
import com.ralvodor.notification.view.NotificationFloatView;
import com.ralvodor.sharelibrary.anim.SpringUtil;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.bean.notification.NotificationFloatBean;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.LoadingUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.view.SlidingTabLayout;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;

import java.util.List;

import mvp.base.view.BaseMvpView;

public class HomeView extends BaseMvpView implements LoadStateView {

    private final SlidingTabLayout tabLayout;
    private final ViewPager viewPager;
    private ViewGroup contentLayout;
    private ImageView loadingView;
    private View failView;
    private View emptyView;
    private NotificationFloatView floatView;
    private NotificationBubbleView bubbleView;

    public HomeView(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.timeline_home_view_container, null));

        contentLayout = findView(R.id.timeline_content_layout);
        loadingView = findView(R.id.iv_loading);
        tabLayout = findView(R.id.tabLayout);
        viewPager = findView(R.id.viewPager);
        floatView = findView(R.id.notificationFloatView);
        bubbleView = findView(R.id.notificationBubbleView);

        // The notification request starts as soon as the view is built; its result arrives through
        // the callback in initNotification.
        initNotification();
    }

    public void applyStyle(KindergartenStyleBean style) {
    }

    public void setupViewPager(final Context context, final FragmentManager fm, final List<FrameBaseFragment> fragments) {
        // The adapter reads the passed list on every call, so it reflects that list's current
        // contents; the presenter passes its timelineFragments list.
        viewPager.setAdapter(new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public long getItemId(int position) {
                // FragmentPagerAdapter finds existing fragments by item id. Using the fragment's
                // hash code instead of the position gives a newly created fragment at a position
                // its own entry rather than reusing the earlier one.
                return fragments.get(position).hashCode();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles come only from BaseListFragment and SuperBrandPlateFragment; any other
                // page gets an empty tab label.
                Fragment fragment = getItem(position);
                if (fragment instanceof BaseListFragment) {
                    return ((BaseListFragment) fragment).getTitle();
                }else if(fragment instanceof SuperBrandPlateFragment){
                    return ((SuperBrandPlateFragment) fragment).getTitle() ;
                }
                return "";
            }
        });
        tabLayout.setCustomTabView(R.layout.timeline_home_tab_indicator, R.id.tv_title); //自定义TAB样式
        tabLayout.setDividerColors(0);// 屏蔽分割线
        tabLayout.setSelectedIndicatorColors(SkinManager.getSkinColor(context));
        tabLayout.setSelectedTextColor(0xFF4A4A4A);
        tabLayout.setSelectedTypeface(Typeface.DEFAULT_BOLD);
        tabLayout.setNeedUnderLine(false);
        tabLayout.setViewPager(viewPager);
    }

    /**
     * Replaces any earlier empty view with a newly inflated one, added to the root hidden;
     * showState(3) is what makes it visible.
     */
    public void setEmptyLayout(int layout) {
        ViewGroup parent = (ViewGroup) itemView;
        if (emptyView != null) {
            parent.removeView(emptyView);
        }
        View view = LayoutInflater.from(getContext()).inflate(layout, null);
        parent.addView(view);
        view.setVisibility(View.GONE);

        emptyView = view;
    }

    /**
     * Same replacement as setEmptyLayout for the fail view; getFailView returns the current one
     * for LoadingUtil's retry button.
     */
    public void setFailLayout(int layout) {
        ViewGroup parent = (ViewGroup) itemView;
        if (failView != null) {
            parent.removeView(failView);
        }
        View view = LayoutInflater.from(getContext()).inflate(layout, null);
        parent.addView(view);
        view.setVisibility(View.GONE);

        failView = view;
    }

    /**
     * Tolerates null so the states work before setEmptyLayout or setFailLayout has been called.
     */
    private void setViewVisible(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * State codes: 0 content, 1 loading, 2 fail, 3 empty. Each call shows the matching view and
     * hides the rest, e.g. showLoadFail passes 2, so only failView stays visible.
     */
    private void showState(int state) {
        setViewVisible(contentLayout, 0 == state);
        LoadingUtil.setLoading(loadingView, 1 == state);
        setViewVisible(failView, 2 == state);
        setViewVisible(emptyView, 3 == state);
    }

    @Override
    public void showLoading(boolean show) {
        // false selects content, not the state shown before loading.
        showState(show ? 1 : 0);
    }

    @Override
    public void showLoadFail() {
        showState(2);
    }

    @Override
    public void showLoadEmpty() {
        showState(3);
    }

    public View getFailView() {
        return failView;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    private void initNotification() {
        NotificationFloater floater = new NotificationFloater();
        floater.request(R.string.notify_parent_noack_survey, new ResultCallback<NotificationFloatBean>() {
            @Override
            public void onResult(NotificationFloatBean bean) {
                showNotificationFloat(bean);
            }
        });
    }

    /**
     * Shows nothing without a context, and an invalid bean hides the banner.
     */
    private void showNotificationFloat(final NotificationFloatBean bean) {
        final Context context = getContext();
        if (context == null) {
            return;
        }
        if (!bean.valid()) {
            hideNotificationFloat();
            return;
        }

        // measure(0, 0) measures unspecified in both directions, giving the banner's natural
        // height as the slide distance.
        floatView.measure(0, 0);
        int height = floatView.getMeasuredHeight();
        final Spring floatSpring = SpringUtil.create();
        floatSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                // Spring value 0 means fully in place and 1 means shifted down by its own height;
                // the banner is hidden once the value reaches 1.0.
                if (spring.getCurrentValue() == 1.0) {
                    // 动画结束隐藏
                    hideNotificationFloat();
                }
                floatView.setTranslationY((float) (height * spring.getCurrentValue()));
            }
        });

        floatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideNotificationFloat();
                UrlRouter.open(context, bean.url);
            }
        });
        // The extra listener given to bind slides the banner out by driving the spring to 1.0 and
        // then pops the bubble.
        floatView.bind(bean.icon, bean.title, bean.content, bean.noAckNum, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                floatSpring.setEndValue(1.0);
                showBubble();
            }
        });
        floatView.setVisibility(View.VISIBLE);

        // Starts just below 1.0, because at exactly 1.0 the update listener would hide the banner,
        // then springs to 0 so the banner slides in from about one height below.
        floatSpring.setCurrentValue(0.99);
        floatSpring.setEndValue(0);
    }

    private void hideNotificationFloat() {
        floatView.setVisibility(View.GONE);
    }

    private void showBubble() {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        bubbleView.measure(0, 0);
        // Scaling pivots at 10% of the bubble's width and 40 dp down, so it grows from near its
        // left edge.
        double pivotX = bubbleView.getMeasuredWidth() * 0.1;
        int pivotY = DensityUtil.dip2px(context, 40);
        bubbleView.setPivotX((float) pivotX);
        bubbleView.setPivotY((float) pivotY);

        final Spring bubbleSpring = SpringUtil.create();
        bubbleSpring.addListener(new SimpleSpringListener() {
            @Override
            public void onSpringUpdate(Spring spring) {
                float scale = (float) spring.getCurrentValue();
                // A value of 0 marks the end of the shrink, where the bubble is hidden.
                if (scale == 0) {
                    // 动画结束隐藏
                    hideBubble();
                }
                bubbleView.setScaleX(scale);
                bubbleView.setScaleY(scale);
            }
        });

        int x = 0;
        // Only inside ClassGuideFragmentAty is the bubble shifted to the left edge of the tab
        // bar's anchor view; elsewhere it stays at x 0.
        if (context instanceof ClassGuideFragmentAty) {
            x = ((ClassGuideFragmentAty) context).getTabBarView().anchorView.getLeft();
        }
        bubbleView.setTranslationX(x);
        bubbleView.setVisibility(View.VISIBLE);
        // After 3000 ms the spring is sent back to 0, shrinking the bubble until the listener
        // hides it.
        bubbleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                bubbleSpring.setEndValue(0);
            }
        }, 3000);

        // Starts at 0.01 rather than 0, since a value of 0 would hide the bubble at once, then
        // grows to full size 1.
        bubbleSpring.setCurrentValue(0.01);
        bubbleSpring.setEndValue(1);
    }

    private void hideBubble() {
        bubbleView.setVisibility(View.GONE);
    }
}
