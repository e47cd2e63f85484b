/*
 * Shows a pull-to-refresh, paged list of stories under a refreshable header, and opens the video
 * post screen when a story is tapped. initData sets up one HTTP callback, a retry listener and the
 * refresh/load-more listener, then either redraws a cached result or starts the first request.
 * Every request goes through requestStoryList with the current pageNo. Every response, success or
 * failure, ends in showStoryList, which stops the list indicators, records whether the load
 * failed, and replaces or appends adapter rows.
 */
package com.ralvodor.module.home.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.R;
import com.ralvodor.base.BaseListFragment;
import com.ralvodor.bean.DailyStoryListBean;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.dailystory.storylist.StoryListRequest;
import com.ralvodor.module.home.adapter.BabyStoryListAdapter;
import com.ralvodor.module.home.presenter.HeaderHolder;
import com.ralvodor.module.post.VideoPostActivity;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.tracker.worker.ListLoader;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.JsonUtil;

import java.util.HashMap;

public class QinziListFragment extends BaseListFragment<RefreshListView> {

    private static final int PAGE_SIZE = 20;

    private BabyStoryListAdapter storyAdapter;

    private DailyStoryListBean storyListBean;
    private int pageNo = 1;
    /**
     * Set by showStoryList on each response. While it is true, load-more asks for the same page
     * again instead of moving on. Example: page 3 fails, so the next pull-up requests page 3
     * rather than 4.
     */
    private boolean loadFailed;
    private HttpCallback2 httpCallback;
    private View.OnClickListener retryClickListener;
    private StoryListRequest storyListRequest = new StoryListRequest();
    private HeaderHolder headerHolder;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.bm_list_fragment_base, container, false);
        listView = (RefreshListView) view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.ly_load_empty);
        this.container = (ViewGroup) view.findViewById(R.id.ly_loading);
        failView = view.findViewById(R.id.ly_loading_fail);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);

        // The header is added to the list before initData sets the adapter.
        headerHolder = new HeaderHolder(inflater, listView);
        listView.addHeaderView(headerHolder.itemView);
        return view;
    }

    /**
     * Refreshes the header view when a RefreshEvent arrives. The null check covers events that
     * come before createContentView has built the header.
     */
    public void onEvent(RefreshEvent event) {
        if (headerHolder != null) {
            headerHolder.refresh();
        }
    }

    @Override
    protected void initData() {
        setTrackerWorker((ListLoader) null);
        httpCallback = new HttpCallback2() {
            @Override
            public void onSuccess(int requestCode, String responseString) {
                // Kept in a field so initData can redraw it without a new request while pageNo is
                // still 1.
                storyListBean = JsonUtil.fromJson(responseString, DailyStoryListBean.class);
                showStoryList(storyListBean);
            }

            @Override
            public void onFailure(int requestCode, Throwable e) {
                showStoryList(null);
            }
        };
        retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestStoryList();
            }
        };
        storyAdapter = new BabyStoryListAdapter(getContext());
        storyAdapter.setListener(new BabyStoryListAdapter.OnStoryClickListener() {
            @Override
            public void onStoryClick(DailyStoryListBean.StoryBean item) {
                //跳转视频详情
                VideoPostActivity.start(getContext(), item.storyId);
                //统计推荐视频点击
                EventTracker.trackEvent(getContext(), R.string.event_recommended_video_click);
                // Besides the generic click event, a story-list event is sent with the story id
                // and a fixed play_type of "3".
                HashMap<String, String> properties = new HashMap<>();
                properties.put("storyid", String.valueOf(item.storyId));
                properties.put("play_type", String.valueOf("3"));
                EventTracker.trackEvent(getContext(), R.string.event_story_list, properties);
            }
        });
        listView.setAdapter(storyAdapter);
        listView.setMyListViewListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-down always restarts from the first page, so showStoryList then clears
                // the adapter because pageNo is 1.
                pageNo = 1;
                requestStoryList();
            }

            @Override
            public void onLoadMore() {
                if (!loadFailed) {
                    pageNo++;
                }
                requestStoryList();
            }
        });
        // Reuses the last parsed response only for the first page. Otherwise it shows the loading
        // view and requests page 1.
        if (storyListBean != null && pageNo == 1) {
            showStoryList(storyListBean);
        } else {
            showLoading(true);
            pageNo = 1;
            requestStoryList();
        }
    }

    private void showStoryList(DailyStoryListBean result) {
        showLoading(false);
        listView.stopLoadMore();
        listView.stopRefresh();
        // A null bean from a network failure and a bean that reports no success are handled the
        // same way: no rows change, and the retry listener is registered on the failure view.
        loadFailed = result == null || !result.isSuccess();
        if (result == null || !result.isSuccess()) {
            setFailClickListener(retryClickListener);
        } else {
            // Turns off per-call notifications so that clear and addAll are followed by the single
            // notifyDataSetChanged below.
            storyAdapter.setNotifyOnChange(false);
            if (pageNo == 1) {
                storyAdapter.clear();
            }
            if (!FastClickUtil.isEmpty(result.data)) {
                storyAdapter.addAll(result.data);
            }
            storyAdapter.notifyDataSetChanged();
            // The end-of-data marker is set only when earlier rows exist and this page came back
            // empty. An empty first page shows the empty view instead.
            listView.setNoMoreData((storyAdapter.getCount() > 0 && FastClickUtil.isEmpty(result.data)));
            if (storyAdapter.getCount() == 0) {
                showLoadEmpty();
            } else {
                showLoading(false);
                if (pageNo == 1) {
                    // After a first-page load, the list scrolls back to the top.
                    listView.setSelection(0);
                }
            }
        }
    }

    private void requestStoryList() {
        // Always asks for PAGE_SIZE rows with a fixed type argument of 2. Results arrive in
        // httpCallback.
        storyListRequest.loadStoryList(pageNo, PAGE_SIZE, 2, httpCallback);
    }


}
