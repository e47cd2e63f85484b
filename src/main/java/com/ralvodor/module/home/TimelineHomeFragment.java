/*
 * The home tab fragment. It builds a HomeView as its content and, in initData, creates a
 * HomePresenter that loads the data. Its three buttons open a "what to do" web page, open nearby
 * kindergartens (or the GPS guide when location is off), or request a refresh by posting a
 * LogoutEvent. The onEvent handlers react to shortcut, login, logout and plate events by switching
 * pages, reloading or changing the presenter. Shortcut events are throttled to one per second
 * except type 0, and they run after a 400 ms delay. onResume and onPause are passed on to the
 * presenter, so every path that uses the presenter depends on initData having run first.
 */
package com.ralvodor.module.home;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.R;
import com.ralvodor.activity.ApplicationProgressAty;
import com.ralvodor.activity.GpsGuideAty;
import com.ralvodor.activity.NearbyKindergartenAty;
import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.event.SuperBrandPlateEvent;
import com.ralvodor.event.LoginSuccessEvent;
import com.ralvodor.event.LogoutEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ShortcutEvent;
import com.ralvodor.tracker.worker.ListLoader;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.LocationUtil;
import com.ralvodor.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class TimelineHomeFragment extends FrameBaseFragment {

    /**
     * Holds the home layout; its itemView is the fragment's content view, and the presenter is
     * handed this object.
     */
    public HomeView habitShareView;
    HomePresenter presenter;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        habitShareView = new HomeView(inflater.getContext());
        habitShareView.setEmptyLayout(R.layout.class_home_empty);
        habitShareView.setFailLayout(R.layout.bm_layout_cus_failview);
        // The loading state is shown right away because data is only requested later, in initData.
        habitShareView.showLoading(true);
        // A 50dp bottom padding keeps the content clear of whatever sits along the bottom of the
        // screen.
        habitShareView.itemView.setPadding(0, 0, 0, DensityUtil.dip2px(getContext(), 50f));


        ViewBinder.of(habitShareView.itemView)
                .setOnClickListener(R.id.tv_nearbykingdergarten, this)
                .setOnClickListener(R.id.text_classhome_dowhat, this)
                .setOnClickListener(R.id.tv_refresh, this)
        ;
        return habitShareView.itemView;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // The null is cast to pick the ListLoader overload, so no tracker worker is attached.
        setTrackerWorker((ListLoader) null);
        // The presenter is only created here; onClick, the onEvent handlers, onResume and onPause
        // all use it without a null check.
        presenter = new HomePresenter(habitShareView, getFragmentManager());
        presenter.loadData();
    }

    @Override
    public void onEvent2(Object... params) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_classhome_dowhat:
                openWhatToDoPage();
                break;
            case R.id.tv_refresh:
                requestRefresh();
                break;
            case R.id.tv_nearbykingdergarten:
                openNearbyKindergarten();
                break;
        }
    }

    public void openWhatToDoPage() {
        Context context = getContext();
        Intent intent = new Intent(context, WebviewAct.class);
        // The page address is read from the app's manifest meta-data under this key.
        String weburl = ConfigUtil.getMetaData(context, "kindergarten_wahttodo");
        HashMap<String, String> params = new HashMap<>();
        // The page is told it runs inside the app, and the URL is passed with encoded set to
        // false.
        params.put("isApp", "1");
        intent.putExtra("WebViewParm", params);
        intent.putExtra("weburl", weburl);
        intent.putExtra("encoded", false);
        context.startActivity(intent);
    }

    public void openNearbyKindergarten() {
        Context context = getContext();
        MobclickAgent.onEvent(context, "CLK_UNJOINKINGARDEN");
        Intent intent = new Intent();
        boolean gpsOpen = LocationUtil.isLocationEnabled(context);
        // When location is off, the user goes to the GPS guide, which is told it was opened from a
        // fragment. Otherwise the user goes straight to the nearby list, which gets the
        // presenter's class name as its back text.
        if (!gpsOpen) {
            intent.setClass(context, GpsGuideAty.class);
            intent.putExtra("IS_FRAGMENT_GPS", true);
            context.startActivity(intent);
        } else {
            intent.setClass(context, NearbyKindergartenAty.class);
            intent.putExtra("backString", presenter.getClassName());
            context.startActivity(intent);
        }
    }

    // 重新刷新
    public void requestRefresh() {
        // A refresh is done by posting a LogoutEvent; this fragment's LogoutEvent handler reloads
        // the presenter when it receives it.
        EventBus.post(new LogoutEvent());
    }

    /**
     * Time in milliseconds of the last shortcut event that was accepted. It starts at 0, so the
     * first event always passes.
     */
    private long lastEventTime;

    public void onEvent(final ShortcutEvent event) {
        // The pager goes back to its first page for every shortcut event, including events the
        // throttle below drops.
        habitShareView.getViewPager().setCurrentItem(0, false);
        long time = System.currentTimeMillis();
        LogUtil.info(String.format("cur=%s, last=%s, delta=%s", time, lastEventTime, time - lastEventTime));
        // 类型为0的事件总是处理，其他事件与上一次间隔不足1秒时忽略
        if (event.type == 0 || time - lastEventTime >= 1000) {
            // The timestamp is updated only for accepted events. Example: after an event accepted
            // at 9,500 ms, one at 10,000 ms (a gap of 500) is dropped unless it is type 0, and one
            // at 10,600 ms is accepted.
            lastEventTime = time;
            // The action runs 400 ms later on the root view, after the pager switch above.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Type 1 opens the application progress page and type 2 the nearby
                    // kindergarten list. Every other type, including 0, selects a class using
                    // event.data.
                    switch (event.type) {
                        case 1:
                            Intent intent = new Intent();
                            intent.setClass(getContext(), ApplicationProgressAty.class);
                            startActivity(intent);
                            break;
                        case 2:
                            Intent intent1 = new Intent();
                            intent1.setClass(getContext(), NearbyKindergartenAty.class);
                            startActivity(intent1);
                            break;
                        default:
                            presenter.selectClass(event.data);
                    }
                }
            }, 400);
        }
    }

    public void onEvent(LoginSuccessEvent event) {
        // Login and logout both reload the presenter, so the home data always matches the current
        // session.
        presenter.reload();
    }

    public void onEvent(LogoutEvent event) {
        presenter.reload();
    }

    public void onEvent(SuperBrandPlateEvent event) {
        // The plate tabs are rebuilt from the checkin value carried by the event.
        presenter.setupPlateTabs(event.checkin);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The presenter's resume and pause follow the fragment's own lifecycle.
        presenter.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        presenter.onPause();
    }
}
