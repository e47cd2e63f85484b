/*
 * Shows the community tab: a header grid of plates above an expandable list of latest posts, both
 * filled from one CommunityHomeBean that CommunityPresenter delivers through
 * onGetCommunityHomeDataFinish. initListener must create the presenter before initData runs,
 * because initListView hands it to both adapters. initData either replays the last stored bean or
 * shows the loading state and asks the presenter for data, and pull-to-refresh and the retry view
 * request again. Each result stops every loading indicator, then either refills the two lists in
 * place or offers a retry when nothing at all is on screen yet.
 */
package com.ralvodor.module.discovery.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.R;
import com.ralvodor.base.BaseListFragment;
import com.ralvodor.bean.CommunityHomeBean;
import com.ralvodor.module.discovery.adapter.CommunityGridAdapter;
import com.ralvodor.module.discovery.adapter.CommunityItemAdapter;
import com.ralvodor.module.discovery.presenter.CommunityPresenter;
import com.ralvodor.module.discovery.inter.CommunityHomeDataCallback;
import com.ralvodor.sharelibrary.view.CusRelativeLayout;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.view.CustomGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * @说明: 社区 Item
 */

public class DiscoverCommunityItemFragment extends BaseListFragment<RefreshListView> implements CommunityHomeDataCallback {

    /**
     * UI控件区
     */
    private View        rootView2;      // 根布局
    private Context     context2;       // 上下文参数


    /**
     * 业务数据区
     */
    private CustomGridView sectionGrid;  // 版块GridView
    /**
     * Backs CommunityItemAdapter; it is cleared and refilled in place so the adapter keeps working
     * on the same list object.
     */
    private List<CommunityHomeBean.LatestsBean> latestList = new ArrayList<>();
    private CommunityItemAdapter adapter;
    /**
     * Backs CommunityGridAdapter in the header grid and is refilled in place the same way.
     */
    private List<CommunityHomeBean.PlatesBean> plateList = new ArrayList<>();
    private CommunityGridAdapter sectionAdapter;

    private CusRelativeLayout listLayout;
    private XExpandableListView expandableListView;
    /**
     * Last bean passed to onGetCommunityHomeDataFinish, stored even when the load failed; initData
     * replays it when non-null instead of requesting again.
     */
    private CommunityHomeBean homeBean;
    private CommunityPresenter presenter;
    private View headerView;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        rootView2 = inflater.inflate(R.layout.activity_new_version_community_v4, container, false);
        context2 = rootView2.getContext();
        return rootView2;
    }

    @Override
    protected void initView() {
        listLayout = (CusRelativeLayout) rootView2.findViewById(R.id.rel_parent);
        expandableListView = (XExpandableListView) rootView2.findViewById(R.id.listView);
    }

    @Override
    protected void initListener() {
        presenter = new CommunityPresenter(this);
        expandableListView.setMyListViewListener(new XExpandableListView.ListViewListener() {
            @Override
            public void onRefresh() {
                // Refresh passes false, while the first request in initData passes true.
                presenter.loadData(false);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @Override
    protected void initData() {
        setTrackerWorker(null);
        initListView(); // 初始化版快栏目、圈子最新动态栏目

        // A stored bean goes through the same path as a fresh result, so the lists are rebuilt
        // without a new request.
        if (homeBean != null) {
            onGetCommunityHomeDataFinish(true, homeBean);
        } else {
            listLayout.showLoading();
            presenter.loadData(true);
        }
    }

    @Override
    public void onEvent2(Object... obj) {
    }

    @Override
    public void onClick(View view) {
    }

    private void initListView() {
        XExpandableListView listView = expandableListView;
        adapter = new CommunityItemAdapter(context2, latestList, presenter);

        listView.setGroupIndicator(null);
        listView.setCacheColorHint(getResources().getColor(R.color.translucent));
        listView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        listView.setDivider(null);
        listView.setSelector(R.color.translucent);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER); // 消除弹性滚动
        listView.setPullLoadEnable(true);
        // The header is added before setAdapter, so the adapter is attached to a list that already
        // has its header row.
        initHeaderView();
        listView.setAdapter(adapter);
        listLayout.hideContent();
    }

    /**
     * 初始化头部布局
     */
    private void initHeaderView() {
        headerView = View.inflate(context2, R.layout.activity_new_community_header, null);
        sectionGrid = (CustomGridView) headerView.findViewById(R.id.gridview_section);
        sectionAdapter = new CommunityGridAdapter(context2, plateList, presenter);
        sectionGrid.setAdapter(sectionAdapter);
        expandableListView.addHeaderView(headerView);
    }

    @Override
    public void onGetCommunityHomeDataFinish(boolean isSuccess, CommunityHomeBean homeBean) {
        this.homeBean = homeBean;
        stopRefreshing();
        // Data counts only when the call succeeded, a bean came back and its errcode is 0;
        // anything else goes to showEmptyState.
        if (isSuccess && homeBean != null && homeBean.errcode == 0) {
            showPlates(homeBean.plates);
            showLatests(homeBean.latests);
        } else {
            showEmptyState();
        }
    }

    private void showEmptyState() {
        // Retry is offered only when the grid and the latest list are both empty; if a refresh
        // fails after 4 plates and 10 posts were shown, that content stays and no retry view
        // appears.
        if (sectionAdapter != null && sectionAdapter.getCount() < 1 && adapter != null && adapter.getLatestCount() < 1) {
            listLayout.showRetry(new CusRelativeLayout.RetryListener() {
                @Override
                public void onRetry() {
                    listLayout.showLoading();
                    presenter.loadData(false);
                }
            });
        }
    }

    private void showLatests(List<CommunityHomeBean.LatestsBean> latests) {
        // A null or empty list leaves the previous posts on screen rather than clearing them.
        if (latests != null && latests.size() > 0) {
            latestList.clear();
            latestList.addAll(latests);
            adapter.notifyDataSetChanged();

            // expand all child
            for (int i = 0; i < latestList.size(); i++) {
                expandableListView.expandGroup(i);
            }
            expandableListView.setVisibility(View.VISIBLE);
        }
    }

    private void showPlates(List<CommunityHomeBean.PlatesBean> plates) {
        // Unlike showLatests, an empty plate list is accepted and clears the grid; only null keeps
        // the old plates.
        if (plates != null) {
            plateList.clear();
            plateList.addAll(plates);
            sectionAdapter.notifyDataSetChanged();
            sectionGrid.setVisibility(View.VISIBLE);
        }
    }

    private void stopRefreshing() {
        // Runs for success and failure alike, ending the layout's loading view and both the
        // pull-refresh and load-more states of the list.
        listLayout.hideLoading();
        if (expandableListView != null) {
            expandableListView.stopRefresh();
            expandableListView.stopLoadMore();
        }
    }
}
