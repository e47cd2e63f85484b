/*
 * Shows a pull-to-refresh, load-more timeline list with a header view and hands the list logic to
 * a TimelineListPresenter. The presenter is built and started in initData, paused or resumed with
 * the fragment's visibility, and released in onDestroyView. onEvent handlers and a local broadcast
 * receiver turn outside signals into presenter calls: refresh, more menu, class info, reply
 * updates and publish-progress updates. parentBean and checkinBean are public and set through
 * bindData or setCheckinClass, next to the fragment reference the presenter is given.
 */
package com.ralvodor.module.home.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.R;
import com.ralvodor.base.BaseListFragment;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.event.LoadEvent;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.event.RefreshPageEvent;
import com.ralvodor.event.ReloadEvent;
import com.ralvodor.module.home.presenter.HeaderHolder;
import com.ralvodor.module.home.presenter.TimelineListPresenter;
import com.ralvodor.parseBean.CombineParentParseBean;
import com.ralvodor.timeline.bean.TimelineReplyBean;
import com.ralvodor.tracker.worker.ListLoader;
import com.ralvodor.util.LogUtil;

import java.util.ArrayList;

import pull.pullableview.RefreshLayout;

/**
 * The type argument makes listView a RefreshLayout, so the pull-refresh and header calls below are
 * RefreshLayout methods.
 */
public class TimelineListFragment extends BaseListFragment<RefreshLayout> {

    private TimelineListPresenter presenter;
    private HeaderHolder headerHolder;
    public CombineParentParseBean parentBean;
    public CheckinClassBean checkinBean;
    /**
     * Mirrors the last value passed to onHiddenChanged and is public so other code can read the
     * fragment's hidden state.
     */
    public boolean hidden = false;
    /**
     * One receiver instance is kept so the same object registered in initListener can be
     * unregistered in onDestroyView.
     */
    private BroadcastReceiver publishReceiver = new PublishReceiver();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The layout must contain the list plus the empty, loading and fail views whose ids are
        // looked up here, or the casts and later calls fail.
        View contentView = inflater.inflate(R.layout.timeline_list_fragment, container, false);
        listView = (RefreshLayout) contentView.findViewById(R.id.listView);
        emptyView = contentView.findViewById(R.id.ly_load_empty);
        this.container = (ViewGroup) contentView.findViewById(R.id.ly_loading);
        failView = contentView.findViewById(R.id.ly_loading_fail);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // The header is built against listView and added before the view is returned, so it sits
        // above every row the presenter supplies.
        headerHolder = new HeaderHolder(inflater, listView);
        listView.addHeaderView(headerHolder.itemView);
        return contentView;
    }

    /**
     * headerHolder and presenter are each checked, so this event does nothing for a part not yet
     * created.
     */
    public void onEvent(RefreshEvent event) {
        if (headerHolder != null)
            headerHolder.refresh();

        if (presenter != null) presenter.notifyDataChanged();
    }

    @Override
    protected void initListener() {
        //处理上拉加载更多
        listView.setMyListViewListener(new RefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                presenter.refresh();
            }

            @Override
            public void onLoadMore() {
                presenter.loadMore();
            }
        });
        //注册广播
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.ralvodor.publishdetail.viewUpdate");
        filter.addAction("android.ralvodor.publishdetail.viewprogressUpdate");
        filter.addAction("android.ralvodor.publishdetail.ENDUPDATE");
        // The receiver listens only to local broadcasts for the three publish-detail actions;
        // onDestroyView undoes this registration.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(publishReceiver, filter);
    }

    @Override
    public void onDestroyView() {
        // Unregistering before releasing the presenter stops a late broadcast from reaching a
        // released presenter.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(publishReceiver);
        presenter.release();
        super.onDestroyView();
    }

    /**
     * Only stores the beans and does not notify the presenter; setCheckinClass is the path that
     * also switches the class.
     */
    public void bindData(CombineParentParseBean bean, CheckinClassBean checkinBean) {
        this.parentBean = bean;
        this.checkinBean = checkinBean;
    }

    @Override
    protected void initData() {
        // The cast fixes which setTrackerWorker overload the null argument binds to.
        setTrackerWorker((ListLoader) null);
        presenter = new TimelineListPresenter(this);
        presenter.start();
    }

    public void onEvent(LoadEvent event) {
        presenter.showMoreMenu();
    }

    public void onEvent(RefreshPageEvent event) {
        presenter.openClassInfo();
    }

    public void onEvent(ReloadEvent event) {
        presenter.refresh();
    }

    public void onEvent(TimelineReplyBean event) {
        presenter.getHelper().updateReply(event);
    }

    /**
     * Single switch for the presenter's banner: true resumes it, false pauses it.
     */
    private void setPresenterActive(boolean active) {
        if (active)
            presenter.resumeBanner();
        else
            presenter.pauseBanner();
    }

    @Override
    public void onResume() {
        // Resume, pause and hidden changes all route here, so the banner runs only while the
        // fragment is both resumed and shown.
        setPresenterActive(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        setPresenterActive(false);
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        this.hidden = hidden;
        // Hidden means inactive, so the flag is inverted before the call.
        setPresenterActive(!hidden);
    }

    public void setCheckinClass(CheckinClassBean bean) {
        checkinBean = bean;
        // Before initData has built the presenter, only the field changes.
        if (presenter != null) presenter.switchClass(bean);
    }

    private class PublishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = null;
            ArrayList updatePublishs = null;
            // A null intent leaves action null, so neither branch below runs and only the log line
            // fires.
            if (null != intent) {
                action = intent.getAction();
                updatePublishs = intent.getParcelableArrayListExtra("chatdetailPublishs");
            }
            // Both in-progress actions hand the parcelable list to the presenter; if the extra is
            // missing the list passed is null.
            if ("android.ralvodor.publishdetail.viewUpdate".equals(action) || "android.ralvodor.publishdetail.viewprogressUpdate".equals(action)) {
                presenter.setPublishes(updatePublishs);
            } else if ("android.ralvodor.publishdetail.ENDUPDATE".equals(action)) {
                // The end action reloads the list from the server instead of applying a list.
                presenter.refresh();
            }
            LogUtil.debug("收到广播，" + action + "，图片视频内容" + updatePublishs);
        }
    }
}
