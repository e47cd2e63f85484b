package com.ralvodor.notification;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.util.List;

/**
 * A page listing notifications: pulled down it loads again, pulled up (or at the end) it loads
 * the next page. The subclass gives the adapter and the loader.
 */
public abstract class NotificationBaseFragment extends FrameBaseFragment {

    protected RefreshListView listView;
    protected NotificationListAdapter adapter;
    protected NotificationLoader loader;
    private TextView stateView;

    public abstract NotificationListAdapter createListAdapter(Context context);

    public abstract NotificationLoader createLoader();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return createContentView(inflater);
    }

    /** The list, with a line over it for the empty and failed states. */
    protected View createContentView(LayoutInflater inflater) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        listView = new RefreshListView(context);
        root.addView(listView);
        stateView = new TextView(context);
        stateView.setGravity(Gravity.CENTER);
        stateView.setVisibility(View.GONE);
        root.addView(stateView);
        return root;
    }

    @Override
    protected void initView() {
        listView.setmEnableAutoLoad(true);
    }

    @Override
    protected void initListener() {
        listView.setMyListViewListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }

            @Override
            public void onLoadMore() {
                loader.loadMore();
            }
        });
        stateView.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        adapter = createListAdapter(getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        loader = createLoader();
        loadData();
    }

    /** Loads the first page again; the request goes out once the subclass has set up its load. */
    public void loadData() {
        stateView.setVisibility(View.GONE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loader.loadFirstPage();
            }
        });
    }

    /** Shows a page: the first replaces the list, a further one is added to it. */
    public void showList(List<NotificationListBean> list, boolean more) {
        listView.stopRefresh();
        listView.stopLoadMore();
        if (more) {
            adapter.addData(list);
        } else {
            adapter.setData(list);
        }
        listView.setNoMoreData(list == null || list.size() < NotificationLoader.PAGE_SIZE);
        stateView.setText(R.string.content_empty);
        stateView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
    }

    public void onLoadFailed() {
        listView.stopRefresh();
        stateView.setText(R.string.load_failed_retry);
        stateView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v == stateView) {
            loadData();
        }
    }
}
