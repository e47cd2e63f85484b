/*
 * Drives the parent's class-life home screen. It builds a RefreshLayout list with a header and
 * footer, fetches the user's classes, picks the current class, and loads that class's timeline
 * feed page by page into one shared adapter. Requests go through ClassLifeRequester and return to
 * the single ResponseCallback, which dispatches on the request's string-resource id. Its handlers
 * update the static currentClass, the shared classList, the card's state and the header
 * presenters. init must run before the other methods, because it creates the adapter, the header
 * presenter and the list listeners that most of them use without null checks.
 */
package com.ralvodor.v3.present;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import com.ralvodor.R;
import com.ralvodor.activity.BabyMemoryAty;
import com.ralvodor.activity.ClassChatAllTopListAty;
import com.ralvodor.activity.ClassChatDetailActivity;
import com.ralvodor.activity.FamilyBabyInfoFinishActivity;
import com.ralvodor.activity.GpsGuideAty;
import com.ralvodor.activity.NearbyKindergartenAty;
import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.adapter.EnrollBindInfoAdapter;
import com.ralvodor.ad.AdAnalysisManager;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.common.AppConstants;
import com.ralvodor.event.BabyInfoCompletedEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.KeyboardHeightEvent;
import com.ralvodor.event.LoadFinishedEvent;
import com.ralvodor.event.LogoutEvent;
import com.ralvodor.event.ReplyAddEvent;
import com.ralvodor.event.ShortcutEvent;
import com.ralvodor.event.UnreadCountEvent;
import com.ralvodor.http.DownloadListener;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.module.classlife.AdHolder;
import com.ralvodor.module.classlife.AttendanceHolder;
import com.ralvodor.module.classlife.ZanReplyHolder;
import com.ralvodor.module.classlife.ClassChatItemHolder;
import com.ralvodor.module.classlife.ClassLifeImagesHolder;
import com.ralvodor.module.classlife.ClassLifeSingleImageHolder;
import com.ralvodor.module.classlife.ClassReplyHolder;
import com.ralvodor.module.classlife.ClassTopHolder;
import com.ralvodor.module.classlife.CornerHolder;
import com.ralvodor.module.classlife.FeedImageHolder;
import com.ralvodor.module.classlife.GridImageHolder;
import com.ralvodor.module.classlife.HabitGridHolder;
import com.ralvodor.module.classlife.HabitHolder;
import com.ralvodor.module.classlife.LikeListHolder;
import com.ralvodor.module.classlife.PayNoticeHolder;
import com.ralvodor.module.classlife.PostItemHolder;
import com.ralvodor.module.classchat.menu.ClassChatItemPresenter;
import com.ralvodor.parseBean.ClassBabyParseBean;
import com.ralvodor.parseBean.CombineParentParseBean;
import com.ralvodor.parseBean.EnrollBindInfoParseBean;
import com.ralvodor.parseBean.FamilyBaby2InfoParseBean;
import com.ralvodor.parseBean.ParentBannersParseBean;
import com.ralvodor.parseBean.ParentClassListParseBean;
import com.ralvodor.parseBean.PayNoticeParseBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.publish.PublishObserver;
import com.ralvodor.adapter.ClassListAdapter;
import com.ralvodor.session.EnrollState;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.sharelibrary.bean.KindergartenStyleBean;
import com.ralvodor.sharelibrary.event.SkinChangeEvent;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.skinchange.SkinManager;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LoadingUtil;
import com.ralvodor.util.LocationUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.v3.card.ClassHomeCard;
import com.ralvodor.v3.model.ClassLifeRequester;
import com.ralvodor.view.dialog.ActionListDialog;
import com.ralvodor.view.feature.TimelineHomeHeader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import base.app.util.SharedPrefs;
import pull.pullableview.RefreshLayout;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 班级生活
 */
public class ClassLifePresenter implements ClassTopHolder.TopItemClickListener, ClassHomeCard.ClassHomeListener {

    // 当前选中班级的缓存信息
    public static CheckinClassBean currentClass;
    /**
     * Holds the same list object that MapConfig.checkinClassList referred to when this class was
     * loaded. handleClassList and clearState clear and refill it in place rather than replacing
     * it, so both references keep seeing the same contents.
     */
    private static ArrayList<CheckinClassBean> classList = MapConfig.checkinClassList;
    // 当前宝宝信息
    private ClassBabyParseBean.BabyBean currentBaby;
    /**
     * The last baby list returned for the current class; onConfirmCancelClick steps through it
     * with next() to offer the following candidate.
     */
    private ClassBabyParseBean babyParse;
    protected ClassHomeCard cardView;
    protected ClassLifeHeader headerPresenter;
    protected ProgrammePresenter programmePresenter;
    protected StoryPresenter storyPresenter;
    protected Activity activity;
    protected ClassListAdapter<ClassLifeBean> adapter;
    // 处理按钮
    protected ClassChatItemPresenter buttonsModule = new ClassChatItemPresenter();
    protected RefreshLayout refreshLayout;
    /**
     * Read once in initClassList from preferences; handleClassList uses it to restore the
     * previously chosen class while restoreSelection is still true.
     */
    protected String lastSelectedClassId;
    private View headerBlockView;
    /**
     * Pixel offset from R.dimen.timeline_header_top, loaded together with headerBlockView the
     * first time applyHeaderStyle runs.
     */
    private int headerTopOffset;
    private HeaderScrollListener headerScrollListener;
    /**
     * Preference key for the remembered class id; initClassList appends the stored openid, so each
     * account remembers its own class.
     */
    protected String lastSelectKey = "LastSelectClassIdKey";
    ClassLifeRequester dataRequester = new ClassLifeRequester();
    private ResponseCallback responseCallback = new ResponseCallback();
    private List<ClassLifeBean> items = new ArrayList<>();
    private ActionListDialog dialog;
    private EnrollBindInfoAdapter enrollAdapter;
    /**
     * Page numbers are 1-based: refreshList resets to 1 and loadMore increments before requesting,
     * and handleFeed treats page 1 as a fresh list that replaces the current items.
     */
    private int pageSize = 10;
    private int pageIndex = 1;
    private String nickName;
    private List<ClassLifeBean> timelineItems;
    /**
     * Paging cursor sent with every feed request; "0" on refresh, then replaced by
     * result.getLastTime after each page that brought main items.
     */
    private String lastTime = "0";
    /**
     * While true, handleClassList prefers the remembered class and selectClassWithCache does not
     * write the choice back; resetAndReload and selectByCheckinId turn it off.
     */
    private boolean restoreSelection = true;
    /**
     * Sum of unread counts of classes that have a baby and are not the current class; pushed to
     * the card and posted as an UnreadCountEvent.
     */
    private int unreadCount;
    private AlertDialog confirmDialog;

    /**
     * Returns "0" when no class is selected; handleFeed compares against "0" to skip the baby-fees
     * request.
     */
    public static String getCurrentBabyId() {
        return currentClass != null ? currentClass.babyId : "0";
    }

    /**
     * Returns an empty string when no class is selected; callers parse it with ParseUtil.toInt and
     * a default of 0.
     */
    public static String getCurrentKindergartenId() {
        return currentClass != null ? currentClass.kindergartenid : "";
    }

    /**
     * Sets up the list, its item types, header, footer and refresh callbacks, then starts the
     * first data load. The activity and card are kept for all later calls.
     */
    public void init(Activity activity, ClassHomeCard cardView) {
        this.activity = activity;
        this.cardView = cardView;

        refreshLayout = cardView.getClassListLayout();
        refreshLayout.setVerticalFadingEdgeEnabled(false);
        refreshLayout.setEnableAutoLoad(true);
        refreshLayout.getRecyclerView().setHasFixedSize(true);
        adapter = new ClassListAdapter<>(activity);
        // Each holder class is registered against its layout. Several holders share
        // R.layout.classlife_item_image, so the holder class, not the layout, tells these types
        // apart.
        adapter
            .addItemType(R.layout.classlife_item, ClassChatItemHolder.class)
                // 回复消息
            .addItemTypeWithFlag(R.layout.classlife_item_reply, ClassReplyHolder.class, true)
            .addItemType(R.layout.classlife_item_feed, AdHolder.class)
            .addItemType(R.layout.classlife_item_habit, HabitHolder.class)
            .addItemType(R.layout.classlife_item_habit_join, HabitGridHolder.class)
            .addItemType(R.layout.classlife_item_buttons, ZanReplyHolder.class)
            .addItemTypeWithFlag(R.layout.classlife_item_image, ClassLifeImagesHolder.class, true)
            .addItemTypeWithFlag(R.layout.classlife_item_image, ClassLifeSingleImageHolder.class, true)
            .addItemTypeWithFlag(R.layout.classlife_item_image, FeedImageHolder.class, true)
            .addItemTypeWithFlag(R.layout.classlife_item_image, GridImageHolder.class, true)
            .addItemType(R.layout.class_message_item, ClassTopHolder.class)
                //缴费通知模块
            .addItemType(R.layout.layout_pay_notice_item, PayNoticeHolder.class)
                //点赞列表
            .addItemTypeWithFlag(R.layout.classlife_item_likes, LikeListHolder.class, true)
                //转角模块
            .addItemType(R.layout.classlife_item_corner, CornerHolder.class)
                //签到模块
            .addItemType(R.layout.classlife_item_attendance, AttendanceHolder.class)
            .addItemType(R.layout.classlife_item_post, PostItemHolder.class);

        // 设置公共的按钮式
        buttonsModule.setAdapter(adapter);
        // Gives the adapter the shared ClassChatItemPresenter and this presenter as holder
        // arguments, so list rows can reach the common button handling and this presenter.
        adapter.setHolderArgs(new Object[]{buttonsModule, this});
        addHeaderView(refreshLayout);
        addFooterPlaceholder(refreshLayout);
        refreshLayout.setAdapter(adapter);
        // Both callbacks hide the card's loading overlay first: pull-to-refresh restarts paging at
        // page 1, and auto-load asks for the next page.
        refreshLayout.setMyListViewListener(new RefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                cardView.showLoading(false);
                refreshList();
            }

            @Override
            public void onLoadMore() {
                cardView.showLoading(false);
                loadMore();
            }
        });

        // Runs last because its callback uses headerPresenter and the adapter, which are only
        // ready after the steps above.
        initClassList(cardView);
    }

    /**
     * Builds the per-account preference key, reads the remembered class, and, when logged in,
     * fetches classes, feed and pay notices in one combined request. A logged-out user goes
     * straight to state 0.
     */
    private void initClassList(ClassHomeCard cardView) {
        lastSelectKey += SharedPrefs.getString("openid", "");
        lastSelectedClassId = SharedPrefs.getString(lastSelectKey, "");
        LogUtil.info(String.format("get,key=%s, lastid=%s", lastSelectKey, lastSelectedClassId));

        if (LoginHelper.isLoggedIn()) {
            cardView.setState(-1);
            cardView.showLoading(true);
            dataRequester.requestCombineData(new HttpCallback2() {

                @Override
                public void onFailure(int method, Throwable t) {
                    cardView.showLoading(false);
                    cardView.setState(0);
                }

                @Override
                public void onSuccess(int method, String t) {
                    CombineParentParseBean parse = JsonUtil.fromJson(t, CombineParentParseBean.class);
                    if (parse != null && parse.isSuccess()) {
                        // Order matters: handleClassList chooses currentClass first, and
                        // handleFeed then discards any feed whose checkinid does not match that
                        // class.
                        responseCallback.handleClassList(parse.parentClassList);
                        responseCallback.handleFeed(parse.parentTimelines);
                        responseCallback.handlePayNotice(parse.parentBabyFees);
                        headerPresenter.setBanners((ParentBannersParseBean) null);
                    } else {
                        // A failed or unparsable combined response shows state 0, the same state
                        // used when logged out.
                        cardView.setState(0);
                    }
                    cardView.showLoading(false);

                }
            });
        } else {
            cardView.setState(0);
        }
    }

    /**
     * Inflates the header against the RecyclerView with attachToRoot false, so it takes its layout
     * params from the list without being added twice. This presenter receives the header's clicks,
     * and the story and programme presenters bind to views inside the same header.
     */
    private void addHeaderView(RefreshLayout refreshLayout) {
        final View view = LayoutInflater.from(activity).inflate(R.layout.layout_classchatlist_headview, refreshLayout.getRecyclerView(), false);
        headerPresenter = new ClassLifeHeader(view);
        headerPresenter.setListener(this);
        refreshLayout.addHeaderView(headerPresenter.itemView);
        bindStoryView(headerPresenter.itemView);
        bindProgrammeView(headerPresenter.itemView);
        // 监听发布结果
        PublishObserver.register(activity,
            new PublishObserver.OnPublishListener() {

                @Override
                public void onPublish(List<ChatdetailPublish> results) {
                    addPublishedItems(results);
                }
            });
    }

    //添加脚部
    private void addFooterPlaceholder(RefreshLayout refreshLayout) {
        // Appends a blank 30 dp footer so the last item is not flush with the bottom edge.
        Context context = refreshLayout.getContext();
        FrameLayout footerView = new FrameLayout(context);
        View spaceView = new View(context);
        footerView.addView(spaceView, 0, DensityUtil.dip2px(context, 30.0F));
        refreshLayout.addFooterView(footerView);

    }

    /**
     * Resets paging to the first page and cursor "0", then requests the feed. The header is
     * refreshed even when no class is selected.
     */
    public void refreshList() {
        pageIndex = 1;
        lastTime = "0";

        if (currentClass != null) {
            dataRequester.requestTimelineFeed(true, currentClass.kindergartenid, currentClass.checkinid, currentClass.babyId, pageIndex, pageSize, lastTime, responseCallback);
        }

        if (headerPresenter != null) {
            headerPresenter.refresh();
        }
    }

    /**
     * pageIndex is advanced before the request, so handleFeed sees a value above 1 and appends
     * rather than clears.
     */
    public void loadMore() {
        pageIndex++;
        if (currentClass != null) {
            dataRequester.requestTimelineFeed(false, currentClass.kindergartenid, currentClass.checkinid, currentClass.babyId, pageIndex, pageSize, lastTime, responseCallback);
        }
    }

    private void bindStoryView(View headerView) {
        storyPresenter = new StoryPresenter(headerView);
    }

    private void bindProgrammeView(View headerView) {
        programmePresenter = new ProgrammePresenter(headerView);
    }

    /**
     * Passes newly published items from PublishObserver to the header's publishing display.
     */
    public void addPublishedItems(List<ChatdetailPublish> results) {
        if (headerPresenter != null) {
            headerPresenter.setPublishing(results);
        }
    }

    // 页面显示时，尚未加载班级则请求班级列表
    public void onPageShow() {
        if (!LoginHelper.isLoggedIn()) { // 未登录
            cardView.setState(0);
        } else if (currentClass == null || classList.isEmpty()) {
            dataRequester.requestClassList(true, false, activity, responseCallback);
        }
        refreshLayout.postDelayed(
            new Runnable() {

                @Override
                public void run() {
                    updateHeaderPosition();
                }
            }, 100L);

    }

    /**
     * Measures headerBlockView's on-screen rectangle and global offset and hands them, with
     * headerTopOffset, to the card's TimelineHomeHeader so it follows the block while the list
     * moves.
     */
    private void updateHeaderPosition() {
        if (headerBlockView != null && cardView != null) {
            Rect rect = new Rect();
            Point point = new Point();
            if (headerBlockView != null) {
                headerBlockView.getGlobalVisibleRect(rect, point);
            }
            if (cardView != null) {
                cardView.getHeader().updatePosition(rect, point, headerTopOffset);
            }
        }
    }

    /**
     * 选择的班级发生了变化
     */
    public synchronized void onCheckinChanged(CheckinClassBean checkin) {
        reloadClassList();
    }

    /**
     * Clearing currentClass first also means handleClassList adds up no unread counts for this
     * load, because its unread loop runs only when a class is already current.
     */
    public void reloadClassList() {
        currentClass = null;
        dataRequester.requestClassList(false, false, activity, responseCallback);
    }

    // 切换班级：列出用户的班级，选中的班级由 ShortcutEvent 显示
    @Override
    public void onFirstAction() {
        List<String> names = new ArrayList<>();
        for (CheckinClassBean bean : classList) {
            names.add(bean.classname);
        }
        dialog = new ActionListDialog(activity);
        dialog.setItems(names);
        dialog.setOnItemClickListener(new ActionListDialog.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position != ActionListDialog.POSITION_CANCEL) {
                    EventBus.post(new ShortcutEvent(0, classList.get(position)));
                }
            }
        });
        dialog.show();
    }

    // 显示发布选项
    @Override
    public void onSecondAction() {
        // currentClass is passed as it is and may be null.
        PublishMenuPresenter poster = new PublishMenuPresenter(activity, currentClass);
        poster.showPublishOptions();
    }

    /**
     * 点击了宝宝相册
     */
    @Override
    public void onThirdAction() {
        // Opens the baby album for the current class and records analytics events; nothing happens
        // without a selected class.
        if (currentClass != null) {
            MobclickAgent.onEvent(activity, "CLK_CLASS_BABY");
            Intent intent = new Intent(activity, BabyMemoryAty.class);
            intent.putExtra("CheckinClassBean", currentClass);
            activity.startActivity(intent);
            EventTracker.trackEvent(activity, R.string.event_home_album_activity);
        }
    }

    @Override
    public void onDoWhatClick() {
        // The page URL comes from the manifest meta-data entry "kindergarten_wahttodo", with an
        // extra parameter map holding isApp=1 and encoded set to false.
        Intent intent = new Intent(activity, WebviewAct.class);
        String url = ConfigUtil.getMetaData(activity, "kindergarten_wahttodo");
        HashMap<String, String> map = new HashMap<>();
        map.put("isApp", "1");
        intent.putExtra("WebViewParm", map);
        intent.putExtra("weburl", url);
        intent.putExtra("encoded", false);
        activity.startActivity(intent);
    }

    @Override
    public void onNearbyKindergartenClick() {
        MobclickAgent.onEvent(activity, "CLK_UNJOINKINGARDEN");
        Intent intent = new Intent();
        // When location services are off, the GPS guide screen opens first; otherwise the
        // nearby-kindergarten list opens, with the card's baby-name text as its back label.
        if (!LocationUtil.isLocationEnabled(activity)) {
            intent.setClass(activity, GpsGuideAty.class);
            intent.putExtra("IS_FRAGMENT_GPS", true);
            activity.startActivity(intent);
        } else {
            intent.setClass(activity, NearbyKindergartenAty.class);
            intent.putExtra("backString", cardView.getBabyNameText());
            activity.startActivity(intent);
        }
    }

    @Override
    public void onAvatarClick() {

    }


    @Override
    public void onAdditionalClick() {
        // Only the three class ids are copied into a fresh bean, so the launched screen gets no
        // baby fields, unlike onConfirmClick.
        CheckinClassBean classBean = new CheckinClassBean();
        if (currentClass != null) {
            classBean.kindergartenid = currentClass.kindergartenid;
            classBean.classid = currentClass.classid;
            classBean.checkinid = currentClass.checkinid;
            Intent intent = new Intent(activity, FamilyBabyInfoFinishActivity.class);
            intent.putExtra("CheckinClassBean", classBean);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onEmptyClick() {
        // Asks for confirmation before leaving the current class. The exit result comes back
        // through handleBaseResult, which reloads the class list on success.
        if (currentClass != null) {
            String message = activity.getString(R.string.home_dialog_content);
            String title = activity.getString(R.string.home_dialog_title);
            confirmDialog = DialogUtil.showConfirmDialog(activity,
                message, title, 0, null,
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // currentClass is read when the confirm button is pressed, not when the
                        // dialog opened.
                        confirmDialog.dismiss();
                        // 退出班级
                        dataRequester.exitClass(currentClass.checkinid, responseCallback);
                    }
                },
                getResString(R.string.btn_no), getResString(R.string.btn_sure), 8);
        }
    }

    @Override
    public void onConfirmClick() {
        // Fills the baby fields from the candidate baby, if any, then adds the current class's
        // ids. The screen opens only when a class is selected.
        CheckinClassBean bean = new CheckinClassBean();
        if (currentBaby != null) {
            bean.babyId = currentBaby.babyid;
            bean.babyName = currentBaby.name;
            bean.babyPhoto = currentBaby.photo;
            bean.babyBirth = currentBaby.birth;
        }
        if (currentClass != null) {
            Intent intent = new Intent(activity, FamilyBabyInfoFinishActivity.class);
            bean.kindergartenid = currentClass.kindergartenid;
            bean.classid = currentClass.classid;
            bean.checkinid = currentClass.checkinid;
            intent.putExtra("CheckinClassBean", bean);
            activity.startActivity(intent);
        }
    }

    @Override
    public void onConfirmCancelClick() {
        // Moves to the next candidate baby. With no list, or once next() returns null,
        // setCurrentBaby falls back to state 2 with empty name and avatar.
        setCurrentBaby(babyParse != null ? babyParse.next() : null);
    }

    /**
     * A baby shows state 3 with its name and avatar; null shows state 2 and clears both.
     */
    public void setCurrentBaby(ClassBabyParseBean.BabyBean baby) {
        this.currentBaby = baby;

        if (this.currentBaby != null) {
            cardView.setState(3);
            cardView.setBabyInfo(currentBaby.name);
            cardView.loadAvatar(currentBaby.photo);
        } else {
            cardView.setState(2);
            cardView.setBabyInfo("");
            cardView.loadAvatar("");
        }
    }

    @Override
    public void onRefreshClick() {
        EventBus.post(new LogoutEvent());
    }


    private String getResString(int resId) {
        return activity.getString(resId);
    }

    /**
     * The list's positions include header views, so the event's item position is shifted by the
     * header count. For example, position 2 with one header selects row 3.
     */
    public void scrollToSelected(KeyboardHeightEvent namedEvent) {
        if (adapter != null) {
            Rect r = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
            Rect scrollerR = new Rect();
            Window window = activity.getWindow();
            View viewById = window.findViewById(android.R.id.content);
            viewById.getDrawingRect(scrollerR);
            int position = namedEvent.getPosition();
            int headerViewsCount = refreshLayout.getHeaderViewsCount();
            refreshLayout.setSelection(position + headerViewsCount);
        }
    }

    /**
     * Called after every response, successful or not, so neither the pull-to-refresh nor the
     * load-more indicator stays spinning.
     */
    private void finishRefresh() {
        refreshLayout.stopRefresh();
        refreshLayout.stopLoadMore();
    }

    /**
     * Copies the completed baby details onto the class with the matching classid, selects it and
     * shows state 1. The loop stops at the first match and logs each class it passes over.
     */
    public void onBabyInfoCompleted(BabyInfoCompletedEvent event) {
        LogUtil.info("完善宝宝资料完成, " + event);
        for (CheckinClassBean bean : classList) {
            if (bean.classid.equals(event.classid)) {
                bean.babyId = event.babyId;
                bean.babyName = event.babyName;
                bean.babyPhoto = event.babyPhoto;

                selectClass(bean);
                cardView.setState(1);
                LogUtil.debug((Object) ("找到选中班级，" + bean));
                break;
            } else {
                LogUtil.info("没有找到选中班级，" + bean);
            }
        }
    }

    /**
     * Selects and requests baby info when needed, treating the data as not coming from cache.
     */
    private void selectClass(CheckinClassBean bean) {
        selectClassAndLoad(bean, true);
    }

    private void selectClassAndLoad(CheckinClassBean bean, boolean load) {
        selectClassWithCache(bean, load, false);
    }

    /**
     * 选择班级并更新界面，loadBabyInfo为true时请求宝宝信息
     */
    private void selectClassWithCache(CheckinClassBean classCheckin, boolean loadBabyInfo, boolean fromCache) {
        LogUtil.info(String.format("选择班级,loadBabyInfo=%s,isFromCache=%s,classCheckin=%s", loadBabyInfo, fromCache, classCheckin));
        ClassLifePresenter.currentClass = classCheckin;
        // The choice is persisted only after resetAndReload or a chosen class has turned
        // restoreSelection off.
        // Before that, the stored id is only read, in handleClassList, to restore the last choice.
        if (!restoreSelection && classCheckin != null) {
            SharedPrefs.putString(lastSelectKey, classCheckin.classid);
        }

        // The checkin id is stored for every non-null class, whatever restoreSelection is.
        if (classCheckin != null) SharedPrefs.putString("checkinid", classCheckin.checkinid);

        // 更新
        String currentClassName = classCheckin != null ? classCheckin.classname : "";
        buttonsModule.setClassName(currentClassName);
        buttonsModule.setCheckinId(getCurrentCheckinId());
        cardView.setBabyName(currentClassName, true);
        int numberOfClasses = classList != null ? classList.size() : 0;
        // && binds tighter than ||, so the flag is true for two or more classes, or for exactly
        // one class when an enrollment exists. One class without enrollment, or zero classes,
        // gives false.
        cardView.postVisibleFlag(numberOfClasses == 1 && EnrollState.hasEnroll() || numberOfClasses > 1);

        // Three outcomes: no class shows state 0; a class with baby info shows the feed; otherwise
        // the complete-baby-info view shows, optionally asking for the class's babies, and
        // handleBabyList then offers the first one.
        if (classCheckin == null) {
            cardView.setState(0);
            cardView.showLoading(false);
        } else if (classCheckin.hasBabyInfo()) { // 存在宝宝时，显示班级动态列表
            cardView.postNotifyFlag(classCheckin.isGraduated());
            cardView.setState(1);
            refreshList();
            if (headerPresenter != null) {
                headerPresenter.refresh();
            }
        } else { // 显示去完善宝宝信息界面
            cardView.showLoading(false);
            cardView.updateBabyEmpty(0);
            if (loadBabyInfo) {
                dataRequester.requestClassBaby(true, classCheckin.kindergartenid, classCheckin.classid, responseCallback);
            }
            cardView.setBabyName(currentClassName, false);
        }

        // A kindergarten id that does not parse, or no class, gives style 0. The skin is applied
        // first and a SkinChangeEvent is then posted so other listeners restyle too.
        int styleId = classCheckin != null ? ParseUtil.toInt(classCheckin.kindergartenid) : 0;
        SkinManager.applyKindergartenSkin(styleId);
        EventBus.post(new SkinChangeEvent(styleId));
    }

    public String getCurrentCheckinId() {
        return currentClass != null ? currentClass.checkinid : "";
    }

    /**
     * Shows state 2, clears the baby on the current class when its classid matches the removed
     * one, and requests that class's babies again.
     */
    public void onClassRemoved(CheckinClassBean classCheckin) {
        cardView.setState(2);
        if (classCheckin != null) {
            if (currentClass != null && currentClass.classid != null && FastClickUtil.isEqual((Object) currentClass.classid, (Object) classCheckin.classid)) {
                currentClass.clearBabyInfo();
            }

            dataRequester.requestClassBaby(false, classCheckin.kindergartenid, classCheckin.classid, responseCallback);
        }
    }

    /**
     * Removes, through the iterator to avoid concurrent modification, every item whose timeline id
     * matches, not only the first. A null id removes nothing. An item whose getTimelineId throws
     * is logged and kept.
     */
    public void removeTimelineItem(String timelineId) {
        // 删除本地内容
        Iterator<ClassLifeBean> it = adapter.getItems().iterator();
        ClassLifeBean bean;
        while (it.hasNext()) {
            bean = it.next();
            if (bean != null && timelineId != null) {
                try {
                    if (timelineId.equals(bean.getTimelineId()))
                        it.remove();
                } catch (Exception e) {
                    LogUtil.error(e);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    // 班级切换后，重新加载列表
    public void switchClass(String classid) {
        // Shows state 2 and clears the current baby, then reloads the class list; the selection is
        // made again in handleClassList.
        cardView.setState(2);
        if (currentClass != null) {
            currentClass.classid = classid;
            currentClass.clearBabyInfo();
        }
        dataRequester.requestClassList(false, false, activity, responseCallback);
    }

    public void selectByCheckinId(String checkinId) {
        // The class the user chose is remembered from here on, as after resetAndReload.
        restoreSelection = false;
        // 遍历班级，匹配checkinId
        for (CheckinClassBean classBean : classList) {
            // Only the first class with a matching checkin id is selected. A null id selects
            // nothing but still turns restoreSelection off.
            if (checkinId != null && classBean != null && checkinId.equals(classBean.checkinid)) {
                selectClassAndLoad(classBean, true);
                break;
            }
        }
    }

    // 更新宝宝资料
    public void applyBabyInfo(FamilyBaby2InfoParseBean.BabyBean babyBean) {
        if (babyBean != null) {
            // 遍历班级，匹配babyId
            for (CheckinClassBean classBean : classList) {
                if (classBean != null && classBean.babyId != null && classBean.babyId.equals(babyBean.babyId)) {
                    classBean.babyId = babyBean.babyId;
                    classBean.babyPhoto = babyBean.photo;
                    classBean.babyName = babyBean.name;
                    classBean.babyBirth = babyBean.birth;
                    cardView.setBabyInfo(babyBean.name);
                    cardView.loadAvatar(babyBean.photo);
                    headerPresenter.setBabyPhoto(babyBean.photo);
                } else {
                    LogUtil.info("未找到" + babyBean + ", " + classBean);
                }
            }
        }
    }

    /**
     * Pauses the header banner; resumeHeader restarts it. Both are skipped when the header or
     * banner is missing.
     */
    public void pauseHeader() {
        if (headerPresenter != null && headerPresenter.bannerView != null) headerPresenter.bannerView.pause();
    }

    public void resumeHeader() {
        if (headerPresenter != null && headerPresenter.bannerView != null) headerPresenter.bannerView.resume();
    }

    /**
     * Releases the header and the shared button handling at the end of the view's life.
     */
    public void onDestroyView() {
        // 注销相关模块
        if (headerPresenter != null) headerPresenter.destroy();
        if (buttonsModule != null) buttonsModule.release(activity);
    }

    // 重新加载当前班级
    public void resetAndReload(final CheckinClassBean classCheckin) {
        // Clears the list and hides the header right away; handleFeed makes the header visible
        // again when page 1 arrives. The class is selected 500 ms later and loading stays shown
        // until the feed handler or the failure path hides it.
        restoreSelection = false;
        pageIndex = 1;
        currentBaby = null;

        adapter.getItems().clear();
        adapter.notifyDataSetChanged();

        headerPresenter.itemView.setVisibility(View.GONE);
        refreshLayout.setPullLoadEnable(false);
        cardView.showLoading(true);
        refreshLayout.postDelayed(new Runnable() {

            @Override
            public void run() {
                selectClass(classCheckin);
                cardView.showLoading(true);
            }
        }, 500L);

        // 统计其他班级的未读数
        unreadCount = 0;
        // This loop runs before the delayed selection, so it leaves out classes matching whatever
        // currentClass is at this moment. For example, current A with 3 unread, B with a baby and
        // 2 unread, and C with babyId 0 and 5 unread give 2.
        if (classCheckin != null) {
            if (classList != null && !classList.isEmpty()) {
                for (int i = 0; i < classList.size(); i++) {
                    CheckinClassBean checkinClassBean = classList.get(i);
                    if (checkinClassBean != null && currentClass != null) {
                        if (checkinClassBean.getBabyId() != 0 && !TextUtils.equals(checkinClassBean.classid, currentClass.classid)) {
                            unreadCount += checkinClassBean.getUnread();
                        }
                    }
                }
            }
        }
        cardView.updateBabyEmpty(unreadCount);
        EventBus.post(new UnreadCountEvent().setCount(unreadCount));
    }

    /**
     * The activity is set in init together with cardView, so the check ensures the card exists
     * before baby and selection are reset through their normal paths. Those paths show state 0 and
     * apply skin 0. The shared class list is then emptied in place.
     */
    public void clearState() {
        if (activity != null) {
            setCurrentBaby((ClassBabyParseBean.BabyBean) null);
            selectClass(null);
        }
        classList.clear();
        pageIndex = 1;
        dialog = null;
    }

    public void onEvent(ReplyAddEvent event) {
        LogUtil.error("reply", "postReplyEvent===>onEvent   4");
        // The reply is attributed to nickName, taken from the checkin in the latest feed page.
        buttonsModule.addReply(event.reply, event.timelineId, nickName);
    }

    public void onEvent(ClassChatDetailBean event) {
        buttonsModule.onEvent(event);
    }

    @Override
    public void onTopItemClick(ClassChatListBean item) {
        Intent intent = new Intent();
        // 置顶跳转----快捷栏目
        if (item.localType == 1) {
            intent.setClass(activity, ClassChatAllTopListAty.class);
            intent.putExtra("checkinid", getCurrentCheckinId());
            intent.putExtra("backString", getBackString());
        } else {
            intent.setClass(activity, ClassChatDetailActivity.class);
            CheckinClassBean mClassInfoBean = new CheckinClassBean();
            if (item.data != null) {
                mClassInfoBean.checkinid = item.data.checkinid;
                mClassInfoBean.timelineid = item.data.timelineid;
                if (currentClass != null) {
                    mClassInfoBean.kindergartenid = currentClass.kindergartenid;
                }
            }

            intent.putExtra("backString", getBackString());
            intent.putExtra("classInfo", mClassInfoBean);
            intent.putExtra("ClassChatListBean", item);
        }
        activity.startActivity(intent);
    }

    /**
     * Class names of four or more characters are cut to four and get "...": "Sunflower" gives
     * "Sunf...", and "ABCD" gives "ABCD...".
     */
    private String getBackString() {
        String title = currentClass != null ? currentClass.classname : "";
        if (title.length() >= 4) {
            title = title.substring(0, 4) + "...";
        }
        return title;
    }

    // 上报信息流广告
    private void openFeedAds(ArrayList<ClassChatListBean> list) {
        // subscribeOn(Schedulers.io()) moves the filtering and reporting off the calling thread.
        // Only feed items are kept, and an exposure is reported only when the item has a non-empty
        // link list and a non-empty ad URL.
        Observable.from(list).subscribeOn(Schedulers.io())
                .filter(new Func1<ClassChatListBean, Boolean>() {
                    @Override
                    public Boolean call(ClassChatListBean o) {
                        return o.isFeed();
                    }
                }).subscribe(new Action1<ClassChatListBean>() {
            @Override
            public void call(ClassChatListBean bean) {
                String url = "";
                int adid = bean.adid;
                ArrayList<String> links = bean.data.links;
                if (links != null && !links.isEmpty()) {
                    url = bean.data.getAdUrl();
                }
                if (!TextUtils.isEmpty(url)) {
                    AdAnalysisManager.postClassExposuredFeedAd(activity, adid, url);
                }
            }
        });
    }

    /**
     * 应用头部风格
     */
    private void applyHeaderStyle(KindergartenStyleBean style, boolean isFromCache) {
        // headerBlockView is created once and reused. Three outcomes: no style restores the banner
        // header, hides the custom header, puts the block at offset 0 and requests banners; a
        // style whose logo file decodes shows the custom header at headerTopOffset and tracks
        // scrolling; a style whose logo does not decode, for example before its download finishes,
        // hides both headers.
        RefreshLayout refreshLayout = this.refreshLayout;
        TimelineHomeHeader header = cardView.getHeader();
        Context context = refreshLayout.getContext();
        if (headerBlockView == null) { // 防止重复创建
            headerBlockView = View.inflate(context, R.layout.bm_timeline_home_header_block, null);
            headerTopOffset = (int) context.getResources().getDimension(R.dimen.timeline_header_top);
        }
        if (headerPresenter != null) {
            View headerMainContainer = (View) headerPresenter.bannerView.getParent();
            if (headerMainContainer != null) {
                boolean isCustomStyle = style != null; // 检查是否能获取到风格
                if (isCustomStyle) {
                    headerMainContainer.setVisibility(View.GONE);
                    Bitmap image = BitmapFactory.decodeFile(style.homeLogoLocalPath);
                    if (image == null) {
                        header.setVisibility(View.GONE);
                        refreshLayout.setContentView(headerBlockView, 0);
                        refreshLayout.setOnScrollListener(null);
                    } else {
                        // 显示并填充头部
                        header.setVisibility(View.VISIBLE);
                        refreshLayout.setContentView(headerBlockView, headerTopOffset);
                        if (headerScrollListener == null) headerScrollListener = new HeaderScrollListener();
                        // Removing before adding keeps the same listener from being registered
                        // twice when the style is applied again.
                        refreshLayout.removeOnLayoutChangeListener(headerScrollListener);
                        refreshLayout.addOnLayoutChangeListener(headerScrollListener);
                        refreshLayout.setOnScrollListener(headerScrollListener);
                        // Colours that fail to parse fall back to opaque white 0xFFFFFFFF.
                        int headerIconColor = ParseUtil.parseColor(style.headerBgColor, 0xFFFFFFFF);
                        header.bindStyle(image, currentClass == null ? "" : currentClass.kindergartenname,
                                headerIconColor, ParseUtil.parseColor(style.navTextColor, 0xFFFFFFFF));
                    }
                } else {
                    // 恢复正常的顶部模式
                    headerMainContainer.setVisibility(View.VISIBLE);
                    header.setVisibility(View.GONE);
                    refreshLayout.setContentView(headerBlockView, 0);
                    refreshLayout.setOnScrollListener(null);
                    dataRequester.requestBanners(responseCallback);
                }
            }
        }
    }

    /**
     * 保存幼儿园风格：图标下载到应用文件中，头部图标下载完成后重新应用头部风格
     */
    private void setKindergartenStyle(final int kindergartenId, final KindergartenStyleBean style) {
        // Logo files are named per kindergarten id in the app's files directory, and their paths
        // are set on the style before downloading, so applyHeaderStyle can decode from them later.
        // Only the home logo has a listener: when it finishes and that kindergarten is still
        // current, the header style is applied again. SkinManager stores the style even when it is
        // null.
        if (style != null) {
            File home = new File(activity.getFilesDir(), "kindergarten_" + kindergartenId + "_home_logo.png");
            File brand = new File(activity.getFilesDir(), "kindergarten_" + kindergartenId + "_brand_logo.png");
            style.homeLogoLocalPath = home.getPath();
            style.timelineBrandLogoLocalPath = brand.getPath();
            HttpManager.getInstance().download(style.timelineBrandLogo, brand, null);
            HttpManager.getInstance().download(style.homeLogo, home, new DownloadListener() {
                @Override
                public void onSuccess(int id, String path) {
                    if (headerPresenter != null && kindergartenId == ParseUtil.toInt(getCurrentKindergartenId(), 0)) {
                        applyHeaderStyle(style, false);
                    }
                }
            });
        }
        SkinManager.setKindergartenStyle(kindergartenId, style);
    }

    // 滚动位置监听
    private class HeaderScrollListener extends RecyclerView.OnScrollListener implements View.OnLayoutChangeListener {

        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            updateHeaderPosition();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            updateHeaderPosition();
        }
    }

    /**
     * 请求回调
     */
    private class ResponseCallback extends HttpCallback2 {

        @Override
        public void onFailure(int method, Throwable ex) {
            // A class-list failure shows the retry view, a feed failure goes through retryFeed,
            // and anything else shows a toast. In every case indicators stop, loading hides and a
            // LoadFinishedEvent is posted.
            if (method == R.string.parent_class_list) { // 获取班级列表失败
                retryClassList();
            } else if (method == R.string.parent_timeline_feed) { // 读取动态失败
                retryFeed();
            } else {
                ToastUtil.show(activity, getResString(R.string.connect_failuer_toast));
            }
            finishRefresh();
            cardView.showLoading(false);
            EventBus.post(new LoadFinishedEvent());
        }

        // 重试返回班级信息
        private void retryClassList() {
            // The retry button shows loading and asks for the class list again.
            LoadingUtil.showFail(cardView.getFailView(), new LoadingUtil.LoadingCallback() {

                @Override
                public void onRetry() {
                    cardView.showLoading(true);
                    dataRequester.requestClassList(false, false, activity, responseCallback);
                }
            });
        }

        // 重试处理动态
        private void retryFeed() {
            // When the list already has data, only a toast is shown and the list is kept. An empty
            // list instead gets the full failure view, whose retry resets and reloads the current
            // class.
            Context context = cardView.getClassListLayout().getContext();
            if (adapter != null && adapter.getDataCount() > 0) {
                ToastUtil.show(context, R.string.bm_load_fail_tip);
            } else {
                LoadingUtil.showFail(cardView.getFailView(), new LoadingUtil.LoadingCallback() {

                    @Override
                    public void onRetry() {
                        // 如果是动态错误，则直接重置
                        resetAndReload(currentClass);
                    }
                });
            }
        }

        @Override
        public void onSuccess(int method, String result) {
            // Ids not listed are ignored, but refresh still finishes and LoadFinishedEvent is
            // still posted.
            switch (method) {
                case R.string.parent_class_list://班级列表
                    handleClassList(JsonUtil.fromJson(result, ParentClassListParseBean.class));
                    break;
                case R.string.parent_timeline_feed:// 班级动态
                    handleFeed(JsonUtil.fromJson(result, TimelineFeedParseBean.class));
                    break;
                case R.string.parent_class_baby: // 班级宝宝信息
                    handleBabyList(JsonUtil.fromJson(result, ClassBabyParseBean.class));
                    break;
                case R.string.enroll_bind_info: // 报名绑定的结果返回
                    handleEnrollInfo(JsonUtil.fromJson(result, EnrollBindInfoParseBean.class));
                    break;
                case R.string.parent_class_exit: // 退班
                    handleBaseResult(JsonUtil.fromJson(result, BaseBean.class));
                    break;
                case R.string.parent_fees_getBabyFeesInfo: // 支付通知
                    handlePayNotice(JsonUtil.fromJson(result, PayNoticeParseBean.class));
                    break;
                case R.string.parent_activityad_banners: // 横幅
                    headerPresenter.setBanners(JsonUtil.fromJson(result, ParentBannersParseBean.class));
                    break;
                default:
                    break;
            }
            finishRefresh();
            EventBus.post(new LoadFinishedEvent());
        }


        /**
         * Used for the class-exit response: errcode 0 reloads the class list, and any other result
         * is ignored.
         */
        private void handleBaseResult(BaseBean bean) {
            if (bean != null) {
                if (bean.errcode == 0) {
                    reloadClassList();
                }
            }
        }

        /**
         * Only the first notice is shown. An empty list hides the notice, and a null or error
         * response is logged with the header left unchanged.
         */
        private void handlePayNotice(final PayNoticeParseBean payNoticeParseBean) {
            if (payNoticeParseBean != null && payNoticeParseBean.errcode == 0) {
                if (payNoticeParseBean.data != null && !payNoticeParseBean.data.isEmpty()) {
                    headerPresenter.setPayNotice(payNoticeParseBean.data.get(0));
                    adapter.notifyDataSetChanged();
                } else {
                    headerPresenter.setPayNoticeVisible(false);
                }
            } else {
                LogUtil.error("获取支付通知数据出现异常：" + payNoticeParseBean);
            }
        }

        /**
         * Rebuilds classList in place and replaces MapConfig.babyCheckinClassList with a new list.
         * Each checkin also saves its kindergarten style, which starts logo downloads.
         */
        private void handleClassList(ParentClassListParseBean parse) {
            if (parse != null && parse.errcode == 0) {
                EnrollState.setEnroll(parse.hasEnroll);
                cardView.getFailView().setVisibility(View.GONE);
                // 解析数据
                unreadCount = 0;
                classList.clear();
                MapConfig.babyCheckinClassList = new ArrayList<>();
                final HashMap<String, CheckinClassBean> map = new HashMap<>();
                if (!FastClickUtil.isEmpty(parse.checkins)) {// 初始化班级数据
                    ParentClassListParseBean.Checkin checkin;
                    for (int i = 0; i < parse.checkins.size(); i++) {
                        checkin = parse.checkins.get(i);
                        setKindergartenStyle(ParseUtil.toInt(checkin.kindergartenid), checkin.style);
                        CheckinClassBean checkinClassBean = checkin.getCheckinClassBean();
                        List<CheckinClassBean> classBeans = checkin.getCheckinClassListAsBaby();

                        classList.add(checkinClassBean);
                        MapConfig.babyCheckinClassList.addAll(classBeans);

                        // Unread counts are added only when a class was already current, leaving
                        // out that class and classes whose babyId is 0.
                        if (currentClass != null) {
                            if (checkinClassBean.getBabyId() != 0 && !TextUtils.equals(checkinClassBean.classid, currentClass.classid)) {
                                unreadCount += checkinClassBean.getUnread();
                            }
                        }
                        // Classes are keyed by classid; when two share a classid, the later one
                        // wins.
                        map.put(checkinClassBean.classid, checkinClassBean);
                    }
                }
                cardView.updateBabyEmpty(unreadCount);
                EventBus.post(new UnreadCountEvent().setCount(unreadCount));

                // Choice order: the remembered class while restoreSelection is true, else the
                // first class, else none. For example, remembered id "12" present in the list
                // selects that class, while after selectByCheckinId a reload picks the first
                // class.
                CheckinClassBean recordClass = map.get(lastSelectedClassId);
                if (restoreSelection && recordClass != null) {
                    currentClass = recordClass;
                    LogUtil.info("选中上次记录的班级:" + currentClass);
                } else if (!FastClickUtil.isEmpty(classList)) {
                    currentClass = classList.get(0);
                    LogUtil.info("选中第一个班级:" + currentClass);
                } else {
                    currentClass = null;
                }
                if (currentClass != null) {
                    selectClassWithCache(currentClass, true, parse.isFromCache);
                } else {
                    // With no class, loading stays shown for 300 ms. Then the selection is cleared
                    // and, if an enrollment exists, its bind info is requested and
                    // handleEnrollInfo shows state 4.
                    cardView.showLoading(true);
                    cardView.getClassListLayout().postDelayed(
                        new Runnable() {

                            @Override
                            public void run() {
                                cardView.showLoading(false);
                                selectClass(null);
                                if (EnrollState.hasEnroll()) {
                                    dataRequester.requestEnrollBindInfo(responseCallback);
                                }
                            }
                        }, 300L);
                }
            } else {
                LogUtil.error("获取班级列表数据出现异常：" + parse);
                cardView.showLoading(false);
                retryClassList();
            }
        }

        private void handleFeed(TimelineFeedParseBean result) {
            // Only responses for the current checkin are used; anything else, including a feed for
            // a class switched away from, is logged and handled through retryFeed.
            if (result != null && result.errcode == 0 && currentClass != null
                    && TextUtils.equals(result.checkinid, currentClass.checkinid)) {
                if (pageIndex == 1) {
                    if (headerPresenter != null) {
                        // 设置是否有班级圈卡片
                        headerPresenter.setCardVisible(TextUtils.equals("1", result.card));
                        // The card flag is stored as the text "true" or "false".
                        SharedPrefs.putString(AppConstants.SHOW_ATTENCE_KEY, String.valueOf(TextUtils.equals("1", result.card)));
                        headerPresenter.setWatchUrl(result.watchurl);
                        headerPresenter.setCheckUrl(result.ckUrl);
                        headerPresenter.setHabit(TextUtils.equals("1", result.habit), false);
                        headerPresenter.setBabyPhoto(currentClass.babyPhoto);
                        headerPresenter.itemView.setVisibility(View.VISIBLE);

                        // 设置班级圈顶部
                        int kindergartenId = ParseUtil.toInt(getCurrentKindergartenId(), 0);
                        KindergartenStyleBean style = SkinManager.getKindergartenStyle(activity, kindergartenId);
                        applyHeaderStyle(style, result.isFromCache);

                        storyPresenter.setStory(result.story);
                        programmePresenter.setProgramme(result.programmeListPageUrl, result.programme);
                    }
                    // Page 1 replaces the list: existing items are cleared before the top items
                    // and main items are added.
                    adapter.getItems().clear();
                    String openid = SharedPrefs.getString("openid", "");
                    if (TextUtils.isEmpty(openid) && LogUtil.debugEnabled)
                        LogUtil.error("openid=[" + openid + "]");
                    result.addTopList(adapter.getItems(), timelineItems);
                    // Fees are requested only when the current class has a baby id other than "0".
                    if (!TextUtils.equals("0", getCurrentBabyId()) && currentClass != null) {
                        dataRequester.requestBabyFees(false, getCurrentBabyId(), currentClass.classid, responseCallback);
                    }
                }
                if (result.checkin != null) nickName = result.checkin.nick;
                int mainCount = result.main != null ? result.main.size() : 0;
                if (mainCount > 0) {
                    openFeedAds(result.main);
                    adapter.getItems().addAll(result.listMainInClass(activity, currentClass));
                    // The cursor comes from this page's last main item, so the next loadMore
                    // continues after it.
                    lastTime = result.getLastTime(mainCount);
                }
                // 刷新列表视图
                adapter.notifyDataSetChanged();
                cardView.showLoading(false);
                // No more data is reported only when the list holds something and this page
                // brought no main items. For example, page 3 returning nothing stops auto-load,
                // while an empty first page with an empty list does not.
                refreshLayout.setNoMoreData(adapter.getDataCount() > 0 && mainCount == 0);
            } else {
                LogUtil.error("获取动态列表出现异常：" + result);
                retryFeed();
            }
        }

        private void handleEnrollInfo(EnrollBindInfoParseBean result) {
            if (result != null && result.errcode == 0) {
                cardView.setState(4);
                // The enrollment adapter is created on the first response and then reused with new
                // data.
                if (enrollAdapter == null) {
                    enrollAdapter = new EnrollBindInfoAdapter(activity, result);
                    cardView.setAdapter(enrollAdapter);
                } else {
                    enrollAdapter.setData(result);
                    enrollAdapter.notifyDataSetChanged();
                }
                cardView.showLoading(false);
            } else {
                LogUtil.error("获取报名进度数据出现异常：" + result);
            }
        }

        private void handleBabyList(ClassBabyParseBean result) {
            if (result != null && result.errcode == 0) {
                // Keeps the list so onConfirmCancelClick can move on, and shows the first
                // candidate through next().
                babyParse = result;
                setCurrentBaby(babyParse.next());
            } else {
                LogUtil.error("获取宝宝信息时出现异常：" + result);
            }
        }
    }
}
