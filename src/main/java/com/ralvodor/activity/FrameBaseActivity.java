/*
 * A base activity that runs one fixed startup order for its subclasses. onCreate registers shared
 * services, calls processBundle and loadLayout, adds swipe-back and status-bar handling, and then
 * calls findViewById, setListener and processBiz. The setContentView overrides record rootView,
 * and status-bar setup depends on it, so loadLayout must set the content through them. onResume
 * calls refresh and starts page tracking, and onPause ends it. onDestroy reports ad statistics,
 * detaches from the shared services and dismisses every dialog registered through addDialog.
 */
package com.ralvodor.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import base.app.util.SharedPrefs;
import base.app.util.NetworkUtil;

import com.ralvodor.ad.AdAnalysisManager;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.MainThreadEvent;
import com.ralvodor.igexin.PushHelper;
import com.ralvodor.permission.PermissionCallback;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.sharelibrary.bean.NotificationEventTrackBean;
import com.ralvodor.sharelibrary.permission.PermissionActivity;
import com.ralvodor.sharelibrary.track.NotificationTrackHelper;
import com.ralvodor.sharelibrary.ui.bar.SystemBarsSetter;
import com.ralvodor.tracker.time.TimeTracker;
import com.ralvodor.util.AppInitializer;
import com.ralvodor.util.ClipboardWatcher;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ErrorReporter;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.view.SwipeBackLayout;
import com.ralvodor.view.dialog.DialogConfirmBean;
import com.ralvodor.view.dialog.ConfirmDialog2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 基础Activity，需要的请继承。
 * 已经完成的功能：<br>
 * 1.统一初始化代码 <br>
 * 2.默认设置statusbar背景色<br>
 * 3.默认可以右滑关闭 <br>
 */
public abstract class FrameBaseActivity extends PermissionActivity implements View.OnClickListener {
    /**
     * Static, so all activities share it. onCreate resets it to null after loadLayout but before
     * processBiz, so a value set in processBiz survives for the log line and the onResume tracking
     * call.
     */
    public static String agentKey;
    protected SystemBarsSetter mBarsSetter;
    /**
     * Computed right after loadLayout: true only on KitKat or later and when rootView was set.
     */
    protected boolean canSetStatusBar;
    protected ViewGroup rootView;
    protected SwipeBackLayout mSwipeBackLayout;//右滑关闭
    /**
     * Read after processBundle and loadLayout, so a subclass can clear it in either of them to
     * skip status-bar setup.
     */
    protected boolean isSetStatusBar = true;
    /**
     * When false, initStatusBar forces a light status-bar font with setDarkFont(false).
     */
    protected boolean canSetStatusBarFontColor = true;
    protected boolean setNavBarTran = false;
    /**
     * Short class name from getLocalClassNameBySelf; it identifies this page to the page tracker
     * and to ErrorReporter.
     */
    public String currentPageName = null;

    /**
     * Created on the first addDialog call; releaseDialog empties it and sets it back to null.
     */
    protected ArrayList<Dialog> mDialogList;
    protected ConfirmDialog2 mDialogConfirm;

    /**
     * 保存广告统计数据
     */
    private HashMap<String, String> adParamsMap;
    private ClipboardWatcher.ClipChangedListener clipChangedListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loadLayout, because Android rejects window features requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        SharedPrefs.init(this);
        AppInitializer.attach(this);
        EventBus.register(this);
        PushHelper.register(getApplicationContext());
        currentPageName = getLocalClassNameBySelf();
        clipChangedListener = new ClipboardWatcher.ClipChangedListener(getApplicationContext());
        ClipboardWatcher.getInstance(getApplicationContext()).addListener(clipChangedListener);
        processBundle(savedInstanceState);
        loadLayout();
        setSwipeBackLayout();// 右滑关闭
        canSetStatusBar();
        // canSetStatusBar only becomes true once loadLayout has set rootView, which is why this
        // check follows it.
        if (isSetStatusBar && canSetStatusBar) {
            initStatusBar();
        }
        agentKey = null;// 统计key

        adParamsMap = (HashMap<String, String>) getIntent().getSerializableExtra("HAS_CLICK_AD");
        findViewById();
        setListener();
        processBiz();

        getNotificationEventTrackData();

        LogUtil.error("UmengManager", "agent key ===>" + agentKey + "eventbus" + String.valueOf(getClass()));
    }

    private void getNotificationEventTrackData() {
        // Whatever the "NotificationEventTrackBean" extra holds is passed to
        // NotificationTrackHelper.save unchanged.
        NotificationEventTrackBean notificationEventTrackBean = (NotificationEventTrackBean) getIntent().getSerializableExtra("NotificationEventTrackBean");
        NotificationTrackHelper.save(notificationEventTrackBean);

    }

    /**
     * 设置右滑返回的layout
     */
    protected void setSwipeBackLayout() {
        mSwipeBackLayout = new SwipeBackLayout(this);
        mSwipeBackLayout.init();
        mSwipeBackLayout.attachToActivity(this);
    }

    protected void canSetStatusBar() {
        // rootView is set only through the setContentView overrides below, so a layout added any
        // other way leaves this false.
        this.canSetStatusBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && rootView != null;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated with no parent so that the view passed on is the layout's own root. That root
        // must be a ViewGroup, or the cast in the next override throws.
        View v = View.inflate(this, layoutResID, null);
        setContentView(v);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        this.rootView = (ViewGroup) view;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        this.rootView = (ViewGroup) view;

    }

    protected void setWindowBg(int resId) {
        getWindow().setBackgroundDrawableResource(resId);
    }

    /**
     * Picks a transparent or default bar from isUseTransparentBar; a subclass that cleared
     * canSetStatusBarFontColor also gets a light font.
     */
    protected void initStatusBar() {
        if (rootView != null) {
            mBarsSetter = new SystemBarsSetter(this, rootView);
            mBarsSetter.init();
            if (!isUseTransparentBar()) {
                mBarsSetter.setDefault();
            } else {
                mBarsSetter.setTransparent();//透明化
            }
            if (!canSetStatusBarFontColor) {
                mBarsSetter.setDarkFont(false);
            }
        }
    }

    /**
     * 子类修改
     */
    protected boolean isUseTransparentBar() {
        return false;
    }

    /**
     * 设置全透明，标题栏顶格
     */
    public void setUseTransparentBar(View navigationBar) {
        // On Lollipop or later, the given bar is also pushed down by the status-bar height when
        // its layout params support margins, so it is not drawn under a transparent status bar.
        if (mBarsSetter != null) {
            mBarsSetter.setTransparent();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && navigationBar != null) {
            ViewGroup.LayoutParams layoutParam = navigationBar.getLayoutParams();
            if (layoutParam instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParam;
                params.topMargin = DensityUtil.getStatusBarHeight(this);
                navigationBar.setLayoutParams(params);
            }
        }
    }

    protected void setStatusBarDefault() {
        if (mBarsSetter != null) {
            mBarsSetter.setDefault();
        }
    }

    protected int getStatusBarHeight() {
        return NetworkUtil.getStatusBarHeight((Context) this);
    }

    protected void setStatusBarColor(int color) {
        if (mBarsSetter != null) {
            mBarsSetter.setColor(color);
        }
    }

    protected void setStatusBarFontColor(boolean isBlackFont) {
        if (mBarsSetter != null) {
            mBarsSetter.setDarkFont(isBlackFont);
        }
    }

    @Deprecated
    protected void setStatusBarRescoure(int resId) {
        if (mBarsSetter != null) {
            mBarsSetter.setResource(resId);
        }
    }

    protected int getColorById(int id) {
        return ContextCompat.getColor(this, id);
    }

    /**
     * 初始化
     */
    protected void processBundle(Bundle savedInstanceState) {
    }


    /**
     * Must call setContentView, which is where rootView comes from.
     */
    protected abstract void loadLayout();

    protected abstract void findViewById();

    protected abstract void setListener();

    protected abstract void processBiz();

    @SuppressWarnings("unchecked")
    protected <T extends View> T mFindViewById(int viewId) {
        return (T) findViewById(viewId);
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T mFindViewById(View view, int viewId) {
        return (T) view.findViewById(viewId);
    }

    public void refresh(Object... params) {
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
        EventTracker2.getInstance().onPageStart(currentPageName, agentKey, this);
        ErrorReporter.getInstance().setCurrentPage(currentPageName);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventTracker2.getInstance().onPageEnd(currentPageName, agentKey, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Runs before super.onDestroy so the ad report is made while the activity is still usable.
        postAdAnalyse();
        super.onDestroy();
        ClipboardWatcher.getInstance(getApplicationContext()).removeListener(clipChangedListener);
        EventBus.unregister(this);
        AppInitializer.detach(this);
        releaseDialog();
    }

    /**
     * 上报广告统计数据
     */
    private void postAdAnalyse() {
        // Skipped when no map arrived or "ad_position" is empty. The end time is stamped now, and
        // the data is copied into a new map so the post still has it after the original is
        // cleared. Clearing stops a second report.
        if (adParamsMap != null && !TextUtils.isEmpty(adParamsMap.get("ad_position"))) {
            adParamsMap.put("end_time", TimeTracker.currentTime() + "");
            LogUtil.debug("adParamsMap=" + adParamsMap);
            long startTime = ParseUtil.toLong(adParamsMap.get("start_time"));
            long endTime = ParseUtil.toLong(adParamsMap.get("end_time"));
            HashMap<String, String> map = new HashMap<>();
            map.putAll(adParamsMap);
            AdAnalysisManager.postAdClick(this, startTime, endTime, map);
            adParamsMap.clear();
        }
    }

    /**
     * Null and duplicate dialogs are ignored, so each dialog is dismissed at most once by
     * releaseDialog.
     */
    protected void addDialog(Dialog dialog) {
        if (dialog != null) {
            if (mDialogList == null) {
                mDialogList = new ArrayList<>();
            }
            if (!this.mDialogList.contains(dialog)) {
                mDialogList.add(dialog);
            }
        }
    }

    /**
     * Only showing dialogs are dismissed. The list is then set to null, so a later addDialog
     * starts a new one.
     */
    protected void releaseDialog() {
        if (mDialogList != null) {
            int size = mDialogList.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    Dialog dialog = mDialogList.get(i);
                    if (dialog == null) {
                        continue;
                    }
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                mDialogList.clear();
                mDialogList = null;
            }
        }
    }

    /**
     * One ConfirmDialog2 is created, registered once for release, and reused with new data on each
     * call.
     */
    protected void showDialogConfirm(DialogConfirmBean dialogBean) {
        if (mDialogConfirm == null) {
            mDialogConfirm = new ConfirmDialog2(this);
            addDialog(mDialogConfirm);
        }
        mDialogConfirm.setData(dialogBean);
        mDialogConfirm.show();
    }

    /**
     * Dots become "@@" before splitting because split takes a regular expression, where "."
     * matches any character. For example, "activity.FamilySelectorActivity" gives
     * "FamilySelectorActivity"; a name without a dot is returned unchanged.
     */
    public String getLocalClassNameBySelf() {
        String local = this.getLocalClassName();
        String currentName = "";
        if (local.contains(".")) {
            local = local.replace(".", "@@");
            String[] localArr = local.split("@@");
            currentName = localArr[localArr.length - 1];
            return currentName;
        }
        return local;
    }

    public void initPermission() {
        // Below API 23 no request is made. Both callbacks only log.
        if (Build.VERSION.SDK_INT >= 23) {
            PermissionManager.getInstance().request(this, new PermissionCallback() {
                @Override
                public void onGranted() {
                    LogUtil.error("PermissionsManager", "fargment PermissionsManager onGranted()");
                }

                @Override
                public void onDenied(String deniedPermission) {
                    LogUtil.error("PermissionsManager", "fragment PermissionsManager onDenied()");
                }
            });
        }
    }

    /**
     * Any broadcast MainThreadEvent closes this activity unless FastClickUtil.isExcluded matches
     * it against the event's except value.
     */
    public void onEventMainThread(MainThreadEvent evt) {
        if (FastClickUtil.isExcluded(this, evt.getExcept())) {
            LogUtil.debug("FinishActivityEvent, 不关闭" + evt.getExcept());
        } else {
            LogUtil.debug("FinishActivityEvent, 关闭" + this);
            finish();
        }
    }

    /**
     * Null-safe, and only changes visibility when it differs, which avoids needless layout passes.
     */
    public void mViewVisible(View view) {
        if (view != null && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void mViewGone(View view) {
        if (view != null && view.getVisibility() != View.GONE) {
            view.setVisibility(View.GONE);
        }
    }
}
