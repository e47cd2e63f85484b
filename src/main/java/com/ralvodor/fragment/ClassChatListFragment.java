/*
 * Hosts the class home card and passes events, push messages and local broadcasts to a
 * ClassLifePresenter, which holds the page logic. initView builds the card and the presenter and
 * registers the event bus, push and broadcast listeners. onDestroyView releases all three and then
 * the presenter. The presenter's header is resumed or paused along with resume, pause and hidden
 * changes. Two static timestamps throttle shortcut and reply events.
 */
package com.ralvodor.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.R;
import com.ralvodor.activity.ApplicationProgressAty;
import com.ralvodor.activity.NearbyKindergartenAty;
import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.PushMessageBean;
import com.ralvodor.event.BabyInfoCompletedEvent;
import com.ralvodor.event.CheckinChangeEvent;
import com.ralvodor.event.ClassDotEvent;
import com.ralvodor.event.ClassListChangeEvent;
import com.ralvodor.event.ClassListReloadEvent;
import com.ralvodor.event.ClassRemoveEvent;
import com.ralvodor.event.ClearStateEvent;
import com.ralvodor.event.CurrentBabyEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.FinishPageEvent;
import com.ralvodor.event.KeyboardHeightEvent;
import com.ralvodor.event.LogoutEvent;
import com.ralvodor.event.PageShowEvent;
import com.ralvodor.event.RefreshPageEvent;
import com.ralvodor.event.ReloadEvent;
import com.ralvodor.event.ReplyAddEvent;
import com.ralvodor.event.ScrollEvent;
import com.ralvodor.event.SelectCheckinEvent;
import com.ralvodor.event.ShortcutEvent;
import com.ralvodor.event.SwitchClassEvent;
import com.ralvodor.igexin.PushMessageHandler;
import com.ralvodor.util.LogUtil;
import com.ralvodor.v3.card.ClassHomeCard;
import com.ralvodor.v3.present.ClassLifePresenter;

import java.util.ArrayList;

/**
 * 班级模块，聊天列表
 */
public class ClassChatListFragment extends FrameBaseFragment {

    /**
     * These are static, so the one-second throttles are shared by all instances of this fragment.
     */
    private static long lastEventTime;
    private static long lastRefreshTime;
    private ClassHomeCard classHomeCard;
    private ClassLifePresenter presenter;
    /**
     * Registered in initView and unregistered in onDestroyView.
     */
    private BroadcastReceiver publishReceiver = new PublishReceiver();

    @Override protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.mvp_activity_homebabyinit, null);
    }

    @Override protected void initView() {
        // The card and presenter reference each other: the presenter is initialised with the card,
        // and the card reports back to the presenter as its listener.
        classHomeCard = new ClassHomeCard(rootView);
        presenter = new ClassLifePresenter();
        presenter.init((Activity) getContext(), classHomeCard);
        classHomeCard.setListener(presenter);

        EventBus.register(this);

        // Every community push refreshes the list. The listener is cleared in onDestroyView.
        PushMessageHandler.getInstance().setCommunityListener(new PushMessageHandler.PushListener() {
            @Override public void onPushMessage(PushMessageBean message) {
                presenter.refreshList();
            }
        });

        // 广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.ralvodor.publishdetail.viewUpdate");
        filter.addAction("android.ralvodor.publishdetail.viewprogressUpdate");
        filter.addAction("android.ralvodor.publishdetail.ENDUPDATE");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(publishReceiver, filter);
    }

    private class PublishReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            ArrayList<ChatdetailPublish> beans = null;
            // With a null intent both action and beans stay null, and the receiver only logs.
            String action = intent != null ? intent.getAction() : null;
            if (intent != null) {
                beans = intent.getParcelableArrayListExtra("chatdetailPublishs");
            }
            // beans may be null if the extra is missing. It is handed to the presenter as it is.
            if ("android.ralvodor.publishdetail.viewUpdate".equals(action) ||
                    "android.ralvodor.publishdetail.viewprogressUpdate".equals(action)) { // 图片视频
                presenter.addPublishedItems(beans);
            } else if ("android.ralvodor.publishdetail.ENDUPDATE".equals(action)) {
                presenter.refreshList();
            }
            LogUtil.info("收到广播，" + action + "，图片视频内容" + beans);
        }
    }

    @Override public void onDestroyView() {
        EventBus.unregister(this);
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(publishReceiver);
        PushMessageHandler.getInstance().setCommunityListener(null);
        presenter.onDestroyView();
        super.onDestroyView();
    }

    public void onEvent(RefreshPageEvent event) {
        presenter.onSecondAction();
    }

    public void onEvent(final ShortcutEvent event) {
        long curTime = System.currentTimeMillis();
        LogUtil.info(String.format("cur=%s, last=%s, delta=%s",curTime, lastEventTime, curTime - lastEventTime));
        // Type 0 is never throttled. Other types are dropped within 1000 ms of the last accepted
        // event. For example, after an event at 10,000 ms, a type-1 event at 10,600 is dropped,
        // and one at 11,050 passes because lastEventTime is still 10,000.
        if (event.type != 0 && curTime - lastEventTime < 1000) {
            return;
        }
        lastEventTime = curTime;
        // The action runs 400 ms later and is skipped if the fragment's view is gone by then.
        rootView.postDelayed(new Runnable() {
            @Override public void run() {
                if (getView() == null) {
                    return;
                }
                switch (event.type) {
                    case 1:
                        Intent kintent = new Intent();
                        kintent.setClass(getContext(), ApplicationProgressAty.class);
                        startActivity(kintent);
                        break;
                    case 2:
                        Intent intent = new Intent();
                        intent.setClass(getContext(), NearbyKindergartenAty.class);
                        startActivity(intent);
                        break;
                    // Every other type, including 0, selects the checkin carried by the event.
                    default:
                        presenter.selectByCheckinId(event.checkinId);
                }
            }
        }, 400);
    }

    public void onEvent(ClearStateEvent event) {
        presenter.clearState();
    }

    // 切换班级事件
    public void onEvent(CheckinChangeEvent event) {
        presenter.onCheckinChanged(event.checkin);
    }

    // 删除班级事件
    public void onEvent(ClassRemoveEvent event) {
        presenter.onClassRemoved(event.classCheckin);
    }

    // 刷新列表
    public void onEvent(ReplyAddEvent event) {
        long curTime = System.currentTimeMillis();
        LogUtil.info(String.format(this + "LRE,cur=%s, last=%s, delta=%s",curTime, lastRefreshTime, curTime - lastRefreshTime));
        // Unlike shortcuts, every ReplyAddEvent within one second of the last accepted one is
        // dropped.
        if (curTime - lastRefreshTime < 1000) {
            return;
        }
        lastRefreshTime = curTime;
        presenter.onEvent(event);
    }

    public void onEvent(BabyInfoCompletedEvent event) {
        presenter.onBabyInfoCompleted(event);
    }

    public void onEvent(CurrentBabyEvent event) {
        presenter.setCurrentBaby(event.baby);
    }

    // 切换班级
    public void onEvent(SwitchClassEvent event) {
        presenter.switchClass(event.getClassInfo());
    }

    // 刷新方法
    public void onEvent(ReloadEvent event) {
        presenter.refreshList();
    }

    public void onEvent(ClassDotEvent event) {
        presenter.onCheckinChanged(event.checkin);
    }

    public void onEvent(ClassListChangeEvent event) {
        presenter.reloadClassList();
    }

    public void onEvent(SelectCheckinEvent event) {
        presenter.selectByCheckinId(event.checkinId);
    }

    public void onEvent(ClassListReloadEvent event) {
        presenter.reloadClassList();
    }

    public void onEvent(LogoutEvent event) {
        presenter.reloadClassList();
    }

    public void onEvent(ClassChatDetailBean bean) {
        presenter.onEvent(bean);
    }

    public void onEvent(KeyboardHeightEvent e) {
        presenter.scrollToSelected(e);
    }

    public void onEvent(PageShowEvent event) {
        presenter.onPageShow();
    }

    public void onEvent(ScrollEvent e) {
        onScrollChanged(e.distance, e.scrollY);
    }

    @Override public void onEvent2(Object... args) {
    }

    private void onScrollChanged(float dis, float scrollY) {

    }

    @Override
    public void onClick(View v) {}

    private void setPresenterRunning(boolean running) {
        if (running) {
            presenter.resumeHeader();
        } else {
            presenter.pauseHeader();
        }
    }

    public boolean hidden = false;

    /**
     * Resumes the header before super.onResume.
     */
    @Override public void onResume() {
        setPresenterRunning(true);
        super.onResume();
        LogUtil.debug("-------------->onResume");
    }

    @Override public void onPause() {
        setPresenterRunning(false);
        super.onPause();
    }

    /**
     * Records the state in the public field and pauses the header while hidden.
     */
    @Override public void onHiddenChanged(boolean hidden) {
        this.hidden = hidden;
        setPresenterRunning(!hidden);
    }

    @Override protected void initListener() {
    }

    @Override
    protected void initData() {
        // Posting this is the only work done when the page's data is initialised.
        EventBus.post(new FinishPageEvent());
    }
}
