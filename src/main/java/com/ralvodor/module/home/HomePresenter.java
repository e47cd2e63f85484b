/*
 * Drives the home screen: it builds the pager's tab fragments, requests the parent's class list,
 * picks a class and pushes that choice to the timeline fragment, the skin, the event bus and a
 * baby-info prompt. loadData fills timelineFragments with the recommend timeline plus four default
 * plate fragments and hands that list to HomeView. It then starts the class-list request and
 * registers a page listener for tracking. A successful response flows through handleClassList into
 * applySelectedClass, which the public selectClass also reaches. loadData must run first, because
 * reload, the retry button and checkBabyInfo reuse the parentRequest and listCallback it creates.
 */
package com.ralvodor.module.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.activity.BabyInfoAct;
import com.ralvodor.base.BaseListFragment;
import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.bean.CheckBabyInfoBean;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.event.SuperBrandPlateEvent;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.event.ClassCountEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.home.ui.QinziListFragment;
import com.ralvodor.module.home.ui.StoryListFragment;
import com.ralvodor.module.home.ui.SuperBrandPlateFragment;
import com.ralvodor.module.home.ui.TimelineListFragment;
import com.ralvodor.module.home.ui.YuerListFragment;
import com.ralvodor.parseBean.CombineParentParseBean;
import com.ralvodor.parseBean.ParentClassListParseBean;
import com.ralvodor.sharelibrary.event.SkinChangeEvent;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.view.dialog.GuideDialog;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ListUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.LoadingUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.v3.present.ClassLifePresenter;
import com.ralvodor.v3.request.ParentRequest;

import base.app.util.SharedPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomePresenter {
    protected Activity activity;
    private ParentRequest parentRequest;
    private final FragmentManager fragmentManager;
    /**
     * The class currently applied; null when the class list came back without checkins, in which
     * case getClassName returns null.
     */
    private CheckinClassBean selectedClass;
    private final HomeView view;
    /**
     * Pages of the pager in tab order. After loadData, index 0 is the TimelineListFragment that
     * applySelectedClass casts, followed by the plate fragments. This same list object is passed
     * to setupViewPager, so its indexes are the ones the page listener and the stats methods use.
     */
    private List<FrameBaseFragment> timelineFragments = new ArrayList();
    /**
     * Created by loadData and reused by reload and the retry button, so every class-list response
     * goes through the same success and failure handling.
     */
    private HttpCallback2 listCallback;
    /**
     * This is the list object MapConfig.checkinClassList held when the class was loaded. clear() and
     * add() below update it in place, but a later reassignment of MapConfig.checkinClassList is not seen
     * here.
     */
    private static ArrayList<CheckinClassBean> checkinClassList = MapConfig.checkinClassList;
    /**
     * The plate fragments currently appended after the timeline, kept apart so setupPlateTabs can
     * remove exactly these from timelineFragments before building new ones.
     */
    private List<FrameBaseFragment> plateFragments = new ArrayList();
    /**
     * Last combined response that passed isSuccess; the timeline fragment receives it only for the
     * first class applied after loadData.
     */
    private CombineParentParseBean combineBean;
    private boolean firstLoad = true;
    /**
     * Pager index whose page statistics are open; starts at 0, is updated on each page selection
     * and is read by onResume and onPause.
     */
    private int currentPosition;
    private ViewPager.OnPageChangeListener pageChangeListener;

    public HomePresenter(HomeView view, FragmentManager fragmentManager) {
        this.view = view;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Replaces the plate tabs with those described by checkin and rebuilds the pager. A plateTab
     * entry with an empty eventId becomes a SuperBrandPlateFragment titled with its name, and
     * entries with an eventId go through addPlateTab. A null checkin or an empty plateTab falls
     * back to the same four default plates that loadData adds.
     */
    public void setupPlateTabs(ParentClassListParseBean.Checkin checkin) {
        // Drops the previous plates from the pager list so refreshTabs does not append a second
        // copy; the timeline at index 0 stays.
        if (!FastClickUtil.isEmpty(plateFragments)) {
            timelineFragments.removeAll(plateFragments);
            plateFragments.clear();
        }

        if (checkin != null && !ListUtil.isEmpty(checkin.plateTab)) {
            // Tab order follows plateTab order, e.g. entries [brand tab without eventId, QZSK]
            // give timeline, brand tab, then the parent-child list.
            for (int i = 0; i < checkin.plateTab.size(); i++) {
                ParentClassListParseBean.PlateTabBean bean = checkin.plateTab.get(i);
                if (TextUtils.isEmpty(bean.eventId)) {
                    plateFragments.add(SuperBrandPlateFragment.newInstance(bean).setTitle(bean.name));
                } else {
                    addPlateTab(bean);
                }
            }

        } else {
            plateFragments.add(StoryListFragment.showState(1).setTitle("起床儿歌"));
            plateFragments.add(new YuerListFragment().setTitle("午间育儿"));
            plateFragments.add(new QinziListFragment().setTitle("亲子时刻"));
            plateFragments.add(StoryListFragment.showState(0).setTitle("哄睡故事"));
        }
        refreshTabs();
    }

    // 按eventId添加对应的固定板块
    private void addPlateTab(ParentClassListParseBean.PlateTabBean bean) {
        // Four known eventIds map to fixed fragments; any other eventId adds no tab. The caller
        // has already checked that eventId is non-empty, so equals is called on a real string.
        if(bean.eventId.equals("WJYE")){
            plateFragments.add(new YuerListFragment().setTitle("午间育儿"));
        } else if(bean.eventId.equals("QZSK")){
            plateFragments.add(new QinziListFragment().setTitle("亲子时刻"));
        }else if(bean.eventId.equals("HSGS")){
            plateFragments.add(StoryListFragment.showState(0).setTitle("哄睡故事"));
        }else if(bean.eventId.equals("QCEG")){
            plateFragments.add(StoryListFragment.showState(1).setTitle("起床儿歌"));
        }
    }

    /**
     * Resets the pager to its default tabs, shows the loading state and starts the class-list
     * request, whose response lands in listCallback.
     */
    public void loadData() {
        // Clearing both lists before rebuilding keeps a repeat call from appending the default
        // tabs again.
        if (!FastClickUtil.isEmpty(timelineFragments)) {
            timelineFragments.clear();
            plateFragments.clear();
        }
        // Re-arms the full bind so the next class applied receives the fresh combined response.
        firstLoad = true;
        timelineFragments.add(new TimelineListFragment().setTitle("推荐"));
        plateFragments.add(StoryListFragment.showState(1).setTitle("起床儿歌"));
        plateFragments.add(new YuerListFragment().setTitle("午间育儿"));
        plateFragments.add(new QinziListFragment().setTitle("亲子时刻"));
        plateFragments.add(StoryListFragment.showState(0).setTitle("哄睡故事"));
        // Default page order after this: timeline at 0, then the four plates at 1 to 4.
        timelineFragments.addAll(plateFragments);
        view.setupViewPager(view.getContext(), fragmentManager, timelineFragments);
        view.applyStyle(SkinManager.getKindergartenStyle(view.getContext()));

        // 加载宝宝的班级信息
        view.showLoading(true);
        parentRequest = new ParentRequest();

        listCallback = new HttpCallback2() {
            @Override
            public void onSuccess(int i, String json) {
                combineBean = JsonUtil.fromJson(json, CombineParentParseBean.class);
                // A null parse result or a response failing isSuccess is handled exactly like a
                // network failure: fail view plus retry.
                if (combineBean == null || !combineBean.isSuccess()) {
                    onLoadFailed();
                    return;
                }

                // Loading is hidden before handleClassList, which may still switch to the empty
                // state when no class is found.
                view.showLoading(false);

                handleClassList(combineBean.parentClassList);
            }

            @Override
            public void onFailure(int statusCode, Throwable e) {
                onLoadFailed();
            }
        };
        parentRequest.loadClassList(listCallback);// 请求所有班级信息

        // Unregistering the earlier listener keeps a repeat loadData from stacking listeners,
        // which would track every page change several times.
        if (pageChangeListener != null) {
            view.getViewPager().removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                Context context = view.getContext();
                String title = "";
                FrameBaseFragment fragment;
                // The page title decides which tracking event fires. Pages whose title matches
                // none of the five fixed tab titles get no click event but still get the page
                // statistics below.
                if (timelineFragments != null) {
                    fragment = timelineFragments.get(position);
                    if (fragment instanceof BaseListFragment) {
                        title = ((BaseListFragment) fragment).getTitle().toString();
                    }else if(fragment instanceof SuperBrandPlateFragment){
                        title = ((SuperBrandPlateFragment) fragment).getTitle().toString().toString();
                    }
                    int event = 0;
                    switch (title) {
                        case "推荐":
                            event = R.string.event_main_recommend;
                            LogUtil.debug("tabName", "推荐");
                            break;
                        case "起床儿歌":
                            event = R.string.event_main_music;
                            LogUtil.debug("tabName", "起床儿歌");
                            break;
                        case "午间育儿":
                            event = R.string.event_main_childcare;
                            LogUtil.debug("tabName", "午间育儿");
                            break;
                        case "亲子时刻":
                            event = R.string.event_main_parent_child;
                            LogUtil.debug("tabName", "亲子时刻");
                            break;
                        case "哄睡故事":
                            event = R.string.event_main_story;
                            LogUtil.debug("tabName", "哄睡故事");
                            break;
                        default:
                            break;
                    }
                    // 0 means no title matched, so nothing is sent.
                    if (event != 0) {
                        EventTracker.trackEvent(context, event);
                    }

                    //结束上一tab统计，开始本tab统计
                    endTabStat(currentPosition);
                    startTabStat(position);
                    // Updated last because endTabStat above needs the previous index.
                    currentPosition = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        view.getViewPager().addOnPageChangeListener(pageChangeListener);
    }

    /**
     * Appends plateFragments after whatever timelineFragments already holds and rebuilds the
     * adapter. Callers remove the old plates first, as setupPlateTabs does, otherwise the plates
     * appear twice.
     */
    public void refreshTabs() {
        if(!ListUtil.isEmpty(plateFragments)) {
            timelineFragments.addAll(plateFragments);
        }
        view.setupViewPager(view.getContext(), fragmentManager, timelineFragments);
        view.applyStyle(SkinManager.getKindergartenStyle(view.getContext()));
    }

    /**
     * Shows the fail state and wires the retry button to reloadClassList with the same
     * listCallback, so a retry that succeeds takes the normal success path.
     */
    private void onLoadFailed() {
        view.showLoadFail();

        // 重试按钮
        LoadingUtil.showFail(view.getFailView(), new LoadingUtil.LoadingCallback() {
            @Override
            public void onRetry() {
                parentRequest.reloadClassList(listCallback);
            }
        });
    }

    /**
     * 处理班级列表数据
     *
     * @param classList 班级列表
     */
    private void handleClassList(ParentClassListParseBean classList) {

        // Returns without touching the stored lists, so the earlier class data and the selected
        // class remain.
        if (classList == null || !classList.isSuccess()) {
            LogUtil.error("获取班级列表数据出现异常：" + classList);
            return;
        }
        // Cleared in place, so every holder of this list object sees only this response's classes.
        checkinClassList.clear();
        MapConfig.babyCheckinClassList = new ArrayList<>();
        ArrayList<ParentClassListParseBean.Checkin> checkinList = new ArrayList<>();
        Map<String, CheckinClassBean> checkinClassMap = new HashMap<>();
        // 遍历每个班级
        if (!FastClickUtil.isEmpty(classList.checkins)) {
            // Each checkin adds one class to checkinClassList and all of its baby entries to
            // MapConfig.babyCheckinClassList, keeping checkinClassList and checkinList in the same
            // order.
            for (int i = 0; i < classList.checkins.size(); i++) {
                ParentClassListParseBean.Checkin checkin = classList.checkins.get(i);
                CheckinClassBean checkinClass = checkin.getCheckinClassBean();
                List<CheckinClassBean> values = checkin.getCheckinClassListAsBaby();

                checkinClassList.add(checkinClass);
                checkinList.add(checkin);
                MapConfig.babyCheckinClassList.addAll(values);
                checkinClassMap.put(checkinClass.classid, checkinClass);
            }
            // Only replaced when checkins is non-empty; with no checkins the earlier
            // MapConfig.checkinList is kept.
            MapConfig.checkinList = checkinList;
        }

        // The first class in response order is selected; with none, the null value drives
        // applySelectedClass into the empty state.
        if (!FastClickUtil.isEmpty(checkinClassList)) {
            selectedClass = checkinClassList.get(0);
            LogUtil.info("选中第一个班级:" + selectedClass);
        } else {
            selectedClass = null;
        }

        applySelectedClass(selectedClass, true, classList.isFromCache);
    }

    /**
     * 选择新的班级,会自动刷新时间轴
     *
     * @param classCheckin 选择的班级
     */
    public void selectClass(CheckinClassBean classCheckin) {
        selectClassWithBaby(classCheckin, true);
    }

    /**
     * 选择新的班级
     *
     * @param classCheckin  选择的班级
     * @param loadBabyInfo 是否加载宝宝信息
     */
    private void selectClassWithBaby(CheckinClassBean classCheckin, boolean loadBabyInfo) {
        applySelectedClass(classCheckin, loadBabyInfo, false);
    }

    /**
     * 当前班级被切换
     *
     * @param classCheckin 选择的班级
     * @param loadBabyInfo 是否加载宝宝信息
     * @param isFromCache  数据是否来自缓存
     */
    private void applySelectedClass(CheckinClassBean classCheckin, boolean loadBabyInfo, boolean isFromCache) {
        LogUtil.info(String.format("选择班级,loadBabyInfo=%s,isFromCache=%s,classCheckin=%s", loadBabyInfo, isFromCache, classCheckin));

        // Makes the class current in this presenter, in ClassLifePresenter.currentClass and in the
        // stored checkinid, then updates the view state, the skin, the timeline fragment and the
        // brand plates. A null class leaves the stored checkinid as it was, shows the empty view
        // and reports a class count of 0.
        selectedClass = classCheckin;
        ClassLifePresenter.currentClass = classCheckin;
        if (classCheckin != null) {
            SharedPrefs.putString("checkinid", classCheckin.checkinid);
        }
        // 班级不存在
        if (classCheckin == null) {

            view.showLoadEmpty();
            ClassCountEvent event = new ClassCountEvent();
            event.count = 0;
            EventBus.post(event);
        }
        // 有宝宝信息，检查宝宝资料
        else if (classCheckin.hasBabyInfo()) {
            view.showLoading(false);

            // Only classes that carry baby info start this request; other non-null classes leave
            // the view state unchanged here.
            checkBabyInfo(ParseUtil.toInt(classCheckin.kindergartenid), ParseUtil.toInt(classCheckin.classid));
        }

        // kgId stays 0 for a null class, so the skin and the SkinChangeEvent both get 0 then.
        int kgId = 0;

        if (classCheckin != null) {
            kgId = ParseUtil.toInt(classCheckin.kindergartenid);
        }

        SkinManager.applyKindergartenSkin(kgId);
        EventBus.post(new SkinChangeEvent(kgId));

        // The guard skips the bind when the pager list is empty; otherwise index 0 is the
        // TimelineListFragment that loadData put there.
        if (!FastClickUtil.isEmpty(timelineFragments)) {
            TimelineListFragment fragment = (TimelineListFragment) timelineFragments.get(0);
            // Only the first call after loadData binds the whole combined response together with the
            // class. Every later call, including those after a reload, only swaps the class.
            if(firstLoad) {
                fragment.bindData(combineBean, selectedClass);
                firstLoad = false;
            }else{
                fragment.setCheckinClass(selectedClass);
            }
        }

        // 通知超级品牌板块当前班级所在幼儿园
        SuperBrandPlateEvent event1 = new SuperBrandPlateEvent();
        // Posts the checkin of the same kindergarten from MapConfig.checkinList. Only the first
        // match is posted, and nothing is posted when the class is null or no checkin matches.
        if(classCheckin != null && !ListUtil.isEmpty(MapConfig.checkinList)){
            for(ParentClassListParseBean.Checkin checkin : MapConfig.checkinList){
                if(classCheckin.kindergartenid.equals(checkin.kindergartenid)){
                    event1.checkin = checkin;
                    EventBus.post(event1);
                    break;
                }
            }
        }


    }

    /**
     * 判断宝宝信息
     */
    public void checkBabyInfo(int kindergartenid, final int classid) {

        // Asks whether the baby profile for this class needs completing and, when it does, may
        // show a guide dialog. Request failures are ignored.
        parentRequest.checkBabyInfo(kindergartenid, classid, new HttpCallback2() {
            @Override
            public void onSuccess(int i, String s) {
                final CheckBabyInfoBean bean = JsonUtil.fromJson(s, CheckBabyInfoBean.class);
                // The whole prompt is suppressed while the stored SUPER_BRAND_DIALOG_IS_SHOW flag
                // is true.
                if(!SharedPrefs.getBoolean("SUPER_BRAND_DIALOG_IS_SHOW",false)) {
                    if (bean != null && bean.errcode == 0 && (bean.data != null && bean.data.needFlag == 1)) {
                        if (bean.data.baby != null) {
                            // Both counters are stored per classid. First qualifying response
                            // stores 1 and shows nothing. The second stores 2 with count 0, so it
                            // shows the dialog and stores count 1. The third shows it again and
                            // stores 2. From the fourth on, count < 2 fails and the dialog stays
                            // hidden.
                            int requestCount = SharedPrefs.getInt("REQUEST_CHECK_BABY_INFO_COUNT"+classid,0);
                            SharedPrefs.putInt("REQUEST_CHECK_BABY_INFO_COUNT"+classid,requestCount+1);
                            int count = SharedPrefs.getInt("SHOW_BABY_INFO_DIALOG_COUNT"+classid, 0);

                            if (requestCount + 1 >= 2 && count < 2) {

                                SharedPrefs.putInt("SHOW_BABY_INFO_DIALOG_COUNT"+classid, count + 1);
                                new GuideDialog.Builder(view.getContext()).
                                        setOnButtonClickListener(new GuideDialog.OnButtonClickListener() {
                                            @Override
                                            public void onNegativeClick() {
                                                EventTracker.trackEvent(view.getContext(), R.string.event_old_users_guide_no);
                                            }

                                            @Override
                                            public void onPositiveClick() {
                                                // The returned baby object travels to BabyInfoAct
                                                // under the BabyInfoBean key.
                                                Intent intent = new Intent(view.getContext(), BabyInfoAct.class);
                                                intent.putExtra("BabyInfoBean", bean.data.baby);
                                                IntentUtil.startActivity(view.getContext(), intent);

                                                EventTracker.trackEvent(view.getContext(), R.string.event_old_users_guide_yes);
                                            }
                                        }).create().show();
                                // Tracked when the dialog is shown, separately from the yes and no
                                // events its buttons send.
                                EventTracker.trackEvent(view.getContext(), R.string.event_old_users_guide);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(int i, Throwable throwable) {

            }
        });
    }

    /**
     * Repeats the class-list request through the same callback; relies on loadData having created
     * parentRequest and listCallback.
     */
    public void reload() {
        parentRequest.reloadClassList(listCallback);
    }

    public String getClassName() {
        return selectedClass != null ? selectedClass.classname : null;
    }

    /**
     * Reopens statistics for the page that onPause closed, so each pause and resume bracket the
     * same page name.
     */
    public void onResume() {
        //开始当前tab统计
        LogUtil.info("onResume");
        startTabStat(currentPosition);
    }

    public void onPause() {
        //结束当前tab统计
        LogUtil.info("onPause");
        endTabStat(currentPosition);
    }

    private void endTabStat(int currentPosition) {
        // isValidIndex keeps an empty or shorter pager list, such as before loadData or after
        // plates were replaced, from throwing here.
        if (FastClickUtil.isValidIndex(timelineFragments, currentPosition)) {
            String pageName = timelineFragments.get(currentPosition).getPageName();
            EventTracker.onPageEnd(pageName);
            LogUtil.info(String.format("End pos=%s, name=%s", currentPosition, pageName));
        }
    }

    private void startTabStat(int currentPosition) {
        if (FastClickUtil.isValidIndex(timelineFragments, currentPosition)) {
            String pageName = timelineFragments.get(currentPosition).getPageName();
            EventTracker.onPageStart(pageName);
            LogUtil.info(String.format("Start pos=%s, name=%s", currentPosition, pageName));
        }
    }
}
