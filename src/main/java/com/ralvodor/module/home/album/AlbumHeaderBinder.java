/*
 * Binds an album's header and ties the title bar's picture to how far the header has scrolled.
 * bindScroll stores the title picture and sets its alpha on every scroll of the list. bindAlbum
 * fills the header and loads the cover into the title picture only when bindScroll has already
 * stored one. Call bindScroll first, or the bar never gets the cover.
 */
package com.ralvodor.module.home.album;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.imageloader.ImageLoader;
import com.ralvodor.R;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.DailyStoryAlbumBean;
import com.ralvodor.sharelibrary.util.ImageUrlUtil;
import com.ralvodor.sharelibrary.view.RefreshListView;

/**
 * The album screen's header (cover, name, intro, plays, "play all"). The title bar's picture
 * fades in as the header scrolls away.
 */
public class AlbumHeaderBinder {

    private final View headerView;
    private ImageView titleBackground;

    public AlbumHeaderBinder(View headerView) {
        this.headerView = headerView;
    }

    public void bindScroll(RefreshListView listView, ImageView titleBackground) {
        this.titleBackground = titleBackground;
        // Starts transparent so the bar shows no picture until the first scroll callback.
        titleBackground.setAlpha(0f);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int height = headerView.getHeight();
                // The header counts only while it is still a child of this list and has been laid
                // out with a height.
                boolean shown = headerView.getParent() == view && height > 0;
                // the header out of sight (or not yet laid out): the bar is fully drawn
                float scrolled = shown ? Math.min(1f, -headerView.getTop() / (float) height) : 1f;
                // The fraction is -top/height, capped at 1. Example: height 200 and top -50 give
                // alpha 0.25, and top -300 gives 1. A positive top (header pulled down) would go
                // negative, so max clamps it to 0.
                AlbumHeaderBinder.this.titleBackground.setAlpha(Math.max(0f, scrolled));
            }
        });
    }

    public void bindAlbum(DailyStoryAlbumBean.AlbumsBean album) {
        // The cover URL is formatted once and used for both the header image and the title bar.
        String cover = ImageUrlUtil.formatUrl(album.thumbnail);
        ViewBinder.of(headerView).setText(R.id.tv_title, album.albumName)
                .setText(R.id.tv_content, album.intro)
                .setText(R.id.tv_count, String.valueOf(album.pvCount))
                .loadImage(R.id.image, cover);
        if (titleBackground != null) {
            ImageLoader.displayImage(headerView.getContext(), cover, titleBackground);
        }
    }
}
