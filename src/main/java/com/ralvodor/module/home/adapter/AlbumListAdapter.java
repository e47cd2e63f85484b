/*
 * Renders the stories of an album as numbered rows and marks the one the shared PlaybackManager
 * reports as current. Each getView reuses or inflates a row and compares the playing story id with
 * the row's story. It tags the row with its bean so onClick can hand the bean to the listener
 * registered through setItemClickListener.
 */
package com.ralvodor.module.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.ralvodor.R;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.AlbumInfoBean;
import com.ralvodor.notification.PlaybackManager;
import com.ralvodor.util.DurationFormatter;

/**
 * 专辑故事列表
 *
 */

public class AlbumListAdapter extends ArrayAdapter<AlbumInfoBean.StorysBean> implements View.OnClickListener {

    private OnAlbumItemClickListener itemClickListener;
    /**
     * Playback state is read during getView, so a row reflects a later play or pause only once the
     * list redraws it.
     */
    private final PlaybackManager notifier = PlaybackManager.getInstance();
    public AlbumListAdapter(@NonNull
                                    Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.timeline_album_list_item, null);
        }

        AlbumInfoBean.StorysBean item = getItem(i);
        boolean isCurrent = notifier.getPlayingStoryId() == item.storyId;
        // isPlaying needs both a matching id and active playback, so music_state and iv_video swap
        // only on the row actually playing.
        boolean isPlaying = isCurrent && notifier.isPlaying();
        // Numbering is 1-based: position 0 with title "Intro" becomes "1  Intro", with two spaces.
        String name = String.format("%s  %s", i + 1, item.title);
        // the current story's title is highlighted even while paused
        ViewBinder.of(view).setText(R.id.tv_title, name)
                .setText(R.id.tv_count, String.valueOf(item.pvCount))
                .setText(R.id.tv_time, DurationFormatter.format(item.audioDuration))
                .setTextColor(R.id.tv_title, isCurrent ? 0xffffae00 : 0xff333333)
                .setVisible(R.id.music_state, isPlaying).setVisible(R.id.iv_video, !isPlaying)
                .setTag(R.id.rel_item, item).setOnClickListener(R.id.rel_item, this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_item:
                // The listener is called directly, so setItemClickListener must run before any row
                // can be clicked.
                itemClickListener.clickItem((AlbumInfoBean.StorysBean) v.getTag());
                break;
            default:
        }
    }

    public void setItemClickListener(OnAlbumItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnAlbumItemClickListener {
        void clickItem(AlbumInfoBean.StorysBean storysBean);
    }
}
