/*
 * Builds a horizontal RecyclerView in code and exposes it as itemView, so it can be placed above a
 * story list. setAlbumData swaps the adapter's items and shows or hides the row. A tap on an album
 * comes back through onAlbumClick because this holder is the adapter's listener.
 */
package com.ralvodor.module.home.album;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;

import com.ralvodor.bean.DailyStoryAlbumBean;
import com.ralvodor.module.home.adapter.AlbumHeaderAdapter;
import com.ralvodor.module.home.ui.TimelineAlbumListActivity;
import com.ralvodor.util.FastClickUtil;

/**
 * The albums of a story column, in a row above its stories; an album opens its story list.
 * Hidden while there are none.
 */
public class AlbumHeaderHolder implements AlbumHeaderAdapter.OnAlbumHeaderClickListener {

    public final View itemView;
    private final AlbumHeaderAdapter adapter;

    public AlbumHeaderHolder(Context context) {
        RecyclerView list = new RecyclerView(context);
        // The params are AbsListView's type, matching a row placed inside a list view, with full
        // width and wrapped height.
        list.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        list.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        adapter = new AlbumHeaderAdapter(context);
        adapter.setListener(this);
        list.setAdapter(adapter);
        itemView = list;
        // Starts hidden with no items until album data arrives.
        setAlbumData(null);
    }

    public void setAlbumData(DailyStoryAlbumBean albums) {
        // The row shows only for a successful answer whose data is not empty; otherwise the
        // adapter is given null and the row is hidden.
        boolean has = albums != null && albums.isSuccess() && !FastClickUtil.isEmpty(albums.data);
        adapter.setItems(has ? albums.data : null);
        adapter.notifyDataSetChanged();
        itemView.setVisibility(has ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onAlbumClick(DailyStoryAlbumBean.AlbumsBean album) {
        // Opens the album's story list by its id, using the row's context.
        TimelineAlbumListActivity.start(itemView.getContext(), album.albumId);
    }
}
