/*
 * Adapts a list of album beans into header rows for a HeaderFooterAdapter, binding play count,
 * name, icon and thumbnail through ViewBinder. Each row's container carries its bean as a tag and
 * uses this adapter as its click handler. onClick reads the bean back from the clicked view and
 * forwards it to the listener set through setListener.
 */
package com.ralvodor.module.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.R;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.DailyStoryAlbumBean;
import com.ralvodor.util.FastClickUtil;

import pull.adapter.HeaderFooterAdapter;

/**
 * 首页头部专辑列表
 *
 */

public class AlbumHeaderAdapter extends HeaderFooterAdapter<DailyStoryAlbumBean.AlbumsBean> implements View.OnClickListener {

    private final LayoutInflater inflater;
    /**
     * Optional; while it is null, clicks on rows are ignored.
     */
    private OnAlbumHeaderClickListener listener;

    public AlbumHeaderAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public ItemViewHolder createItemViewHolder(ViewGroup viewGroup, int type) {
        return new ItemViewHolder(inflater.inflate(R.layout.timeline_album_home_header_item, viewGroup, false));
    }

    @Override
    public void bindItemViewHolder(ItemViewHolder viewHolder, int position) {
        DailyStoryAlbumBean.AlbumsBean bean = (DailyStoryAlbumBean.AlbumsBean) this.getItem(position);
        // The tv_content view shows only on the last data row: with four albums, position 3 equals
        // getDataSize() - 1 and is the only row that shows it.
        ViewBinder.of(viewHolder.itemView).setVisible(R.id.tv_content, position == getDataSize() - 1)
                .setText(R.id.tv_count, (CharSequence) String.valueOf(bean.pvCount))
                .setText(R.id.tv_bottom, (CharSequence) bean.albumName)
                .loadImage(R.id.img_icon, bean.albumIcon)
                .loadImage(R.id.image, bean .thumbnail)
                .setTag(R.id.rel_container, bean)
                .setOnClickListener(R.id.rel_container, this);
    }

    @Override
    public void onClick(View v) {
        // A click goes through only when a listener is set, FastClickUtil does not flag it as too
        // fast, and it came from the container.
        if (listener != null && !FastClickUtil.isFastClick() && v.getId() == R.id.rel_container && listener != null) {
            listener.onAlbumClick((DailyStoryAlbumBean.AlbumsBean) v.getTag());
        }
    }

    public interface OnAlbumHeaderClickListener {
        void onAlbumClick(DailyStoryAlbumBean.AlbumsBean albumsBean);
    }

    public void setListener(OnAlbumHeaderClickListener listener) {
        this.listener = listener;
    }
}
