/*
 * Shows one type of story as a paged, pull-to-refresh list topped by a refreshable header and an
 * album header, and opens the story detail screen when a story is tapped. The type comes from the
 * fragment arguments set by showState and is read in initData. refreshData sends a first-page
 * story request and an album request that share one callback, which tells the replies apart by
 * their request codes. The story reply goes to showStoryList and the album reply to showAlbum. The
 * two replies can arrive in either order, so both handlers read the stored albumBean and
 * storyListBean, which lets the album header be applied together with the first page.
 */
package com.ralvodor.module.home.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.R;
import com.ralvodor.base.BaseListFragment;
import com.ralvodor.bean.DailyStoryAlbumBean;
import com.ralvodor.bean.DailyStoryListBean;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.dailystory.storylist.StoryListRequest;
import com.ralvodor.module.home.adapter.StoryListAdapter;
import com.ralvodor.module.home.album.AlbumHeaderHolder;
import com.ralvodor.module.home.presenter.HeaderHolder;
import com.ralvodor.module.story.StoryDetailParentActivity;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.tracker.worker.ListLoader;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.JsonUtil;

import java.util.HashMap;

public class StoryListFragment extends BaseListFragment<RefreshListView> implements StoryListAdapter.OnStoryItemClickListener {
    /**
     * Arguments key under which showState stores the story type for initData to read.
     */
    public static final String STORY_TYPE_KEY = "STORY_TYPE";
    private static final int PAGE_SIZE = 20;
    /**
     * Sent with every story and album request and used as play_type in click tracking. It stays 0
     * until initData reads the arguments.
     */
    public int storyType;
    private StoryListAdapter adapter;

    StoryListRequest storyRequest = new StoryListRequest();

    private DailyStoryListBean storyListBean;
    /**
     * The last album reply, kept so that a later first-page story reply can apply it to the album
     * header.
     */
    private DailyStoryAlbumBean albumBean;
    private int pageNo = 1;
    private HttpCallback httpCallback;
    private View.OnClickListener retryClickListener;
    private AlbumHeaderHolder albumHolder;
    private HeaderHolder headerHolder;

    public static StoryListFragment showState(int storyType) {
        StoryListFragment fragment = new StoryListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(STORY_TYPE_KEY, storyType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getPageName() {
        // The story type is appended so that each type gets its own page name; for example, a type
        // of 2 gives "StoryListFragment2".
        return this.getClass().getSimpleName() + storyType;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.bm_list_fragment_base, container, false);
        listView = (RefreshListView) view.findViewById(R.id.listView);
        emptyView = view.findViewById(R.id.ly_load_empty);
        this.container = (ViewGroup) view.findViewById(R.id.ly_loading);
        failView = view.findViewById(R.id.ly_loading_fail);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);

        adapter = new StoryListAdapter(getContext());
        adapter.setListener(this);
        listView.setAdapter(adapter);
        // Header rows are added in this order, so the refreshable header sits above the album
        // header.
        headerHolder = new HeaderHolder(inflater, listView);
        listView.addHeaderView(headerHolder.itemView);
        albumHolder = new AlbumHeaderHolder(getContext());
        listView.addHeaderView(albumHolder.itemView);
        return view;
    }

    /**
     * Redraws the header and the story rows on a RefreshEvent, each one only if it has already
     * been created.
     */
    public void onEvent(RefreshEvent event) {
        if (headerHolder != null) {
            headerHolder.refresh();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void initListener() {
        httpCallback = new HttpCallback2() {
            @Override
            public void onSuccess(int requestCode, String responseString) {
                // Both requests report through this callback. The request code, a string resource
                // id, tells the story-list reply from the album reply, and any other code is
                // ignored.
                switch (requestCode) {
                    case R.string.feed_story_list:
                        showStoryList(JsonUtil.fromJson(responseString, DailyStoryListBean.class));
                        break;
                    case R.string.parent_album_list:
                        showAlbum(JsonUtil.fromJson(responseString, DailyStoryAlbumBean.class));
                        break;
                }

            }

            @Override
            public void onFailure(int requestCode, Throwable e) {
                switch (requestCode) {
                    case R.string.feed_story_list:
                        showStoryList(null);
                        // Only story-list failures register the retry listener, which reloads page
                        // 1 and the album.
                        setFailClickListener(retryClickListener);
                        break;
                    case R.string.parent_album_list:
                        // An album failure clears the header but leaves the stored albumBean
                        // unchanged.
                        albumHolder.setAlbumData(null);
                        break;
                }

            }
        };
        retryClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        };
        listView.setMyListViewListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                refreshData();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    @Override
    protected void initData() {
        setTrackerWorker((ListLoader) null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            storyType = bundle.getInt(STORY_TYPE_KEY);
        }
        // Redraws the stored first page if there is one. Otherwise it shows the loading view and
        // starts both requests.
        if (storyListBean != null && pageNo == 1) {
            showStoryList(storyListBean);
        } else {
            showLoading(true);
            refreshData();
        }

    }

    private void loadMore() {
        // The page number moves forward before the reply arrives, and showStoryList steps it back
        // if the reply fails.
        pageNo++;
        storyRequest.loadStoryList(pageNo, PAGE_SIZE, storyType, httpCallback);

    }

    private void refreshData() {
        pageNo = 1;
        storyRequest.loadStoryList(pageNo, PAGE_SIZE, storyType, httpCallback);
        // Both requests go out on every refresh, and whichever reply arrives second completes the
        // first page together with its album header.
        storyRequest.loadAlbumList(storyType, httpCallback);

    }

    /**
     * The album header is applied inside showStoryList when pageNo is 1. So the album is
     * stored first, then the stored stories are redrawn. If no stories have arrived yet, nothing
     * is drawn until they do. Once further pages are loaded, only the header is updated.
     */
    private void showAlbum(DailyStoryAlbumBean afterResult) {
        albumBean = afterResult;
        if (pageNo > 1) {
            albumHolder.setAlbumData(albumBean);
        } else if (storyListBean != null) {
            showStoryList(storyListBean);
        }
    }

    private void showStoryList(DailyStoryListBean result) {
        // A null result steps a later page back, stops the refresh and load-more indicators and
        // returns without drawing.
        if (result == null) {
            if (pageNo > 1) {
                // Example: loading page 3 fails and pageNo goes back to 2, so the next load-more
                // asks for page 3 again.
                pageNo--;
            }
            listView.stopLoadMore();
            listView.stopRefresh();
            return;
        }
        // Stored so that showAlbum and initData can redraw it. Later pages overwrite it with their
        // own reply.
        storyListBean = result;
        listView.stopLoadMore();
        listView.stopRefresh();

        adapter.setNotifyOnChange(false);
        if (pageNo == 1) {
            adapter.clear();
            // The album header is refreshed only with a first page, using whatever album reply has
            // been stored so far.
            albumHolder.setAlbumData(albumBean);
        }
        if (!FastClickUtil.isEmpty(result.data)) {
            adapter.addAll(result.data);
        }
        adapter.notifyDataSetChanged();

        // Any empty page, including an empty first page, marks the list as having no more data.
        listView.setNoMoreData(FastClickUtil.isEmpty(result.data));
        if (adapter.getCount() == 0) {
            showLoadEmpty();
        } else {
            showLoading(false);
            if (pageNo == 1) {
                listView.setSelection(0);
            }
        }
    }

    @Override
    public void onStoryClick(DailyStoryListBean.StoryBean item) {
        // Tracking and navigation both need the story id, so a null item is ignored.
        if (item != null) {
            trackStoryClick(item.storyId);
            StoryDetailParentActivity.start(getContext(), item.storyId);
        }
    }

    private void trackStoryClick(long storyId) {
        HashMap<String, String> properties = new HashMap<>();
        properties.put("storyid", String.valueOf(storyId));
        // play_type carries this fragment's story type.
        properties.put("play_type", String.valueOf(storyType));
        EventTracker.trackEvent(getContext(), R.string.event_story_list, properties);
    }
}
