/*
 * Loads a paged list of community topics for a plate chosen by HttpManager's plate type and shows
 * them with a clickable adapter. initData wires the HTTP callback, retry listener, adapter and
 * pull listeners, then either redraws the last parsed response or requests page 1. requestTopics
 * sends the current page, responseCallback parses the reply, and showTopics fills the adapter and
 * sets the empty, no-more-data or fail state. The shared fields page and lastRequestFailed decide
 * which page the next load-more asks for.
 */
package com.ralvodor.module.home.ui;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.R;
import com.ralvodor.base.BaseListFragment;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;
import com.ralvodor.module.home.adapter.TopicListAdapter;
import com.ralvodor.module.home.presenter.HeaderHolder;
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.tracker.worker.ListLoader;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.JsonUtil;

import java.util.HashMap;

/**
 * The type argument makes listView a RefreshListView, so the pull-refresh and load-more calls are
 * its methods.
 */
public class YuerListFragment extends BaseListFragment<RefreshListView> {

    private TopicListAdapter topicAdapter;
    private HttpCallback2 responseCallback;
    /**
     * Holds the last parsed response; initData reuses it to redraw without a request when page is
     * 1.
     */
    private TopicListParseBean topicList;// 返回实体
    private int page = 1;
    /**
     * Set by showTopics after each reply; while true, load-more repeats the current page instead
     * of advancing.
     */
    private boolean lastRequestFailed;
    private View.OnClickListener retryListener;
    private HeaderHolder headerHolder;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.bm_list_fragment_base, container, false);
        listView = (RefreshListView) contentView.findViewById(R.id.listView);
        emptyView = contentView.findViewById(R.id.ly_load_empty);
        this.container = (ViewGroup) contentView.findViewById(R.id.ly_loading);
        failView = contentView.findViewById(R.id.ly_loading_fail);

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        headerHolder = new HeaderHolder(inflater, listView);
        listView.addHeaderView(headerHolder.itemView);
        return contentView;
    }

    public void onEvent(RefreshEvent event) {
        if (headerHolder != null) headerHolder.refresh();
    }

    @Override
    protected void initData() {
        setTrackerWorker((ListLoader) null);
        responseCallback = new HttpCallback2() {

            @Override
            public void onSuccess(int httpResultType, String responseBody) {
                // The parsed bean goes into topicList before it is shown, so a later initData can
                // redraw it.
                topicList = JsonUtil.fromJson(responseBody, TopicListParseBean.class);
                showTopics(topicList);
            }

            @Override
            public void onFailure(int httpResultType, Throwable httpResultModel) {
                // A network failure is passed on as null, which showTopics treats the same as an
                // unsuccessful reply.
                showTopics(null);
            }
        };
        retryListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                requestTopics();
            }
        };
        topicAdapter = new TopicListAdapter(getContext());
        // A tap opens TopicDetailActivity with the topic's post and plate ids and the community
        // flag set, then logs a tracking event with the post id and play_type "2".
        topicAdapter.setListener(new TopicListAdapter.OnTopicClickListener() {
            @Override
            public void onTopicClick(TopicListParseBean.NewTopic topic) {
                Intent intent = new Intent(getContext(), TopicDetailActivity.class);
                intent.putExtra("post_id", topic.post_id);
                intent.putExtra("plate_id", topic.plate_id);
                intent.putExtra("COMMUNITY_PLATE", true);
                IntentUtil.startActivity(getContext(), intent);

                //统计
                HashMap<String, String> map = new HashMap<>();
                map.put("postid", topic.post_id);
                map.put("play_type", "2");
                EventTracker.trackEvent(getContext(), R.string.event_childcare_list, map);
            }
        });
        listView.setAdapter(topicAdapter);
        listView.setMyListViewListener(new RefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // Refresh always restarts at page 1, so showTopics clears the adapter and shows
                // the pinned topics again.
                page = 1;
                requestTopics();
            }

            @Override
            public void onLoadMore() {
                // page is raised before the request unless the last one failed, so requestTopics
                // sends the next page not yet loaded.
                if (!lastRequestFailed) page++;
                requestTopics();
            }
        });
        // With a cached page-1 response no request is made; otherwise the loading view is shown
        // and page 1 is fetched.
        if (null != topicList && page == 1) {
            showTopics(topicList);
        } else {
            showLoading(true);
            page = 1;
            requestTopics();

        }
    }


    private void showTopics(TopicListParseBean topicList) {
        // Loading and both pull indicators are stopped first, so they end on success and failure
        // alike.
        showLoading(false);
        listView.stopRefresh();
        listView.stopLoadMore();
        if (null != topicList && topicList.isSuccess()) {
            lastRequestFailed = false;
            // Change notices are held back while clearing and adding; one notifyDataSetChanged
            // follows once the list is rebuilt.
            topicAdapter.setNotifyOnChange(false);
            // Pinned top topics are shown only on page 1, ahead of the main topics; later pages
            // only append main topics.
            if (page == 1) {
                topicAdapter.clear();
                if (!FastClickUtil.isEmpty(topicList.top)) {// 置顶
                    topicAdapter.addAll(topicList.top);
                }
            }
            if (!FastClickUtil.isEmpty(topicList.main)) {
                topicAdapter.addAll(topicList.main);
            }
            topicAdapter.notifyDataSetChanged();
            // size counts both lists of this reply. For example, page 3 returning no main and null
            // top gives size 0 with 40 rows already shown, so no-more-data is set.
            int size = (null == topicList.main) ? 0 : topicList.main.size();
            if (null != topicList.top) size += topicList.top.size();
            // An empty first page leaves the adapter at 0, so no-more-data stays off and the empty
            // view is shown instead.
            listView.setNoMoreData(topicAdapter.getCount() > 0 && size == 0);

            if (topicAdapter.getCount() == 0) {
                showLoadEmpty();
            } else {
                showLoading(false);
                // Jumping to the first row only on page 1 keeps the scroll position when more rows
                // are appended.
                if (page == 1) listView.setSelection(0);
            }
        } else {
            // The adapter is left unchanged, and the fail view gets retryListener, which requests
            // the same page again.
            lastRequestFailed = true;
            setFailClickListener(retryListener);
        }
    }

    /**
     * 请求主题
     */
    private void requestTopics() {
        String plate_id;
        // Plate types 0, 1 and 2 each map to a fixed plate id, and any other value falls back to
        // the id used for 2.
        switch (HttpManager.getInstance().getPlateType()) {
            case 0:
                plate_id = "00CY0001";
                break;
            case 1:
                plate_id = "00EY0001";
                break;
            case 2:
                plate_id = "00IN0001";
                break;
            default:
                plate_id = "00IN0001";
                break;
        }
        RequestParams params = new RequestParams();
        params.put("page", page);
        params.put("plate_id", plate_id);
        // The reply arrives at responseCallback, which was built in initData, so this must not run
        // before initData.
        HttpManager.getInstance().request(R.string.api_parent_plate_list_revision, params, responseCallback);
    }
}
