/*
 * Shows one album as a header with album details above a paged, pull-to-refresh list of its
 * stories. It opens the story detail screen for a tapped story, or for the first story through a
 * "play all" row. The album id comes from the launch intent, and processBiz builds the header and
 * adapter and sends the first request. Pull-down, pull-up and the retry button all go through
 * loadAlbumStories with the shared pageNo. Every successful reply is drawn by showAlbumInfo, while
 * a failure stops the indicators and shows the retry view.
 */
package com.ralvodor.module.home.ui;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralvodor.R;
import com.ralvodor.activity.base.BaseListActivity;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.AlbumInfoBean;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.module.home.adapter.AlbumListAdapter;
import com.ralvodor.module.home.album.AlbumHeaderBinder;
import com.ralvodor.module.home.album.AlbumStoryRequest;
import com.ralvodor.module.story.StoryDetailParentActivity;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.JsonUtil;

import java.util.HashMap;

/**
 * 专辑
 */
public class TimelineAlbumListActivity extends BaseListActivity<RefreshListView> implements AlbumListAdapter.OnAlbumItemClickListener {
    private static final String EXTRA_ALBUM = "ALBUM";
    private AlbumListAdapter adapter;
    private View headerView;
    private AlbumHeaderBinder headerHolder;
    private AlbumInfoBean albumInfo;
    /**
     * The first story of the first page, used by the play-all row. It is null when page 1 had no
     * stories.
     */
    private AlbumInfoBean.StorysBean firstStory;
    /**
     * Read from the intent with a default of 0. While it is 0, no request is ever sent.
     */
    private long albumId;
    private int pageNo = 1;
    private int pageSize = 20;
    private AlbumStoryRequest albumRequest = new AlbumStoryRequest();

    public static void start(Context context, long albumId) {
        context.startActivity(new Intent(context, TimelineAlbumListActivity.class).putExtra(EXTRA_ALBUM, albumId));
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.timeline_album_list);
        listView = (RefreshListView) findViewById(R.id.listView);
        emptyView = findViewById(R.id.ly_load_empty);
        container = (ViewGroup) findViewById(R.id.ly_loading);
        failView = findViewById(R.id.ly_loading_fail);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);
        // -1 is the ARGB int for opaque white.
        ViewBinder.of(rootView).setTextColor(R.id.text_left, -1).setOnClickListener(R.id.navi_bar_leftbtn, this);
    }

    @Override
    protected void setListener() {
        listView.setMyListViewListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                pageNo = 1;
                loadAlbumStories();
            }

            @Override
            public void onLoadMore() {
                // The page moves forward before the request, and a failed reply does not step it
                // back, so retry asks for the same page again. Example: page 3 fails, and tapping
                // retry requests page 3.
                pageNo++;
                loadAlbumStories();
            }
        });
    }

    @Override
    protected void processBiz() {
        albumId = getIntent().getLongExtra(EXTRA_ALBUM, 0L);
        setUseTransparentBar(findViewById(R.id.rel_title));
        headerView = View.inflate(this, R.layout.timeline_album_list_header, null);
        ViewBinder.of(headerView).setOnClickListener(R.id.lin_bottom, this);
        listView.addHeaderView(headerView);
        headerHolder = new AlbumHeaderBinder(headerView);
        // The header binder follows list scrolling together with the title background image.
        headerHolder.bindScroll(listView, ((ImageView) findViewById(R.id.img_title_bg)));
        adapter = new AlbumListAdapter(this);
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
        // The loading view is replaced once the reply is handled. With an album id of 0, no
        // request is sent and the loading view stays.
        loadAlbumStories();
        showLoading(true);
    }

    private void loadAlbumStories() {
        if (albumId != 0) {
            albumRequest.requestAlbum(albumId, pageNo, pageSize, new HttpCallback2() {
                @Override
                public void onSuccess(int requestCode, String responseString) {
                    showAlbumInfo(JsonUtil.fromJson(responseString, AlbumInfoBean.class));
                }

                @Override
                public void onFailure(int requestCode, Throwable e) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    showRetry();
                }
            });
        }
    }

    private void showAlbumInfo(AlbumInfoBean result) {
        listView.stopRefresh();
        listView.stopLoadMore();
        albumInfo = result;
        // The header is bound whenever the reply carries an album, even if the reply is not marked
        // successful.
        if (albumInfo != null && albumInfo.data != null && albumInfo.data.album != null) {
            headerHolder.bindAlbum(albumInfo.data.album);
        }

        if (result == null || !result.isSuccess()) {
            showRetry();
        } else {
            adapter.setNotifyOnChange(false);
            if (pageNo == 1) {
                adapter.clear();
            }
            int storySize = 0;
            if (result.data != null) {
                // The story count of this page decides the rows added, the first story, and the
                // end-of-data marker.
                storySize = FastClickUtil.size(result.data.storys);
            }
            if (storySize > 0) {
                adapter.addAll(result.data.storys);
            }
            if (pageNo == 1) {
                // Only a first page sets firstStory, so later pages never change which story
                // play-all starts with.
                firstStory = storySize > 0 ? result.data.storys.get(0) : null;
            }
            adapter.notifyDataSetChanged();
            if (adapter.getCount() == 0) {
                showLoadEmpty();
            } else {
                showLoading(false);
                // A page with no stories marks the end of the data. When the adapter is empty, the
                // empty view is shown instead.
                listView.setNoMoreData(storySize == 0);
            }
        }
    }

    private void showRetry() {
        // Retry reloads using the current pageNo.
        showLoadFail(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAlbumStories();
            }
        });
    }

    @Override
    public void clickItem(AlbumInfoBean.StorysBean item) {
        StoryDetailParentActivity.start(this, item.storyId, item.albumId);
        if (albumInfo != null && albumInfo.data != null) {
            int playType = albumInfo.data.columnType;
            // The story-list event is sent only when the album's column type is 2 or less. The
            // detail screen opens either way.
            if (playType <= 2) {
                HashMap<String, String> properties = new HashMap<>();
                properties.put("storyid", String.valueOf(item.storyId));
                properties.put("play_type", String.valueOf(playType));
                EventTracker.trackEvent(this, R.string.event_story_list, properties);
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.lin_bottom:
                // "play all" starts from the first story of the first page.
                if (firstStory != null) {
                    EventTracker.trackEvent(this, R.string.event_album_playall_click);
                    StoryDetailParentActivity.start(this, firstStory.storyId, firstStory.albumId);
                }
                break;
        }
    }

    /**
     * Redraws the existing rows on a RefreshEvent. The null check covers events that come before
     * processBiz has built the adapter.
     */
    public void onEvent(RefreshEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
