/*
 * Shows daily story rows with cover, intro, play count and duration, and highlights the story the
 * shared PlaybackManager reports as current. getView reads the playing story id and playing flag
 * at bind time, so rows change only when the list redraws them. The container's tag carries the
 * bean to onClick, which hands it to the listener set through the chainable setListener.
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
import com.ralvodor.bean.DailyStoryListBean;
import com.ralvodor.notification.PlaybackManager;
import com.ralvodor.sharelibrary.util.ImageUrlUtil;
import com.ralvodor.util.DurationFormatter;
import com.ralvodor.util.FastClickUtil;

/**
 * 故事列表 adapter
 *
 */
public class StoryListAdapter extends ArrayAdapter<DailyStoryListBean.StoryBean> implements View.OnClickListener {

    private final PlaybackManager notifier = PlaybackManager.getInstance();
    /**
     * Package-visible and may stay null; onClick then does nothing.
     */
    OnStoryItemClickListener listener;

    public StoryListAdapter(@NonNull Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.timeline_story_list_item, null);
        }

        DailyStoryListBean.StoryBean item = getItem(position);
        boolean isCurrent = notifier.getPlayingStoryId() == item.storyId;
        // Only the row whose storyId matches gets the playing indicator, and only while playback
        // is active; every other row shows iv_video.
        boolean isPlaying = isCurrent && notifier.isPlaying();
        // the current story's title is highlighted even while paused
        ViewBinder.of(convertView).setText(R.id.tv_title, item.title).setText(R.id.tv_desc, item.shortIntro)
                .setText(R.id.tv_audio_pv, String.valueOf(item.pvCount))
                .setText(R.id.tv_audio_length, DurationFormatter.format((int) item.audioDuration))
                .setTextColor(R.id.tv_title, isCurrent ? 0xffffae00 : 0xff333333)
                .setVisible(R.id.music_state, isPlaying).setVisible(R.id.iv_video, !isPlaying)
                .loadImage(R.id.iv_cover, ImageUrlUtil.formatUrl(item.thumbnail)).setTag(R.id.rel_item, item)
                .setOnClickListener(R.id.rel_item, StoryListAdapter.this);

        return convertView;
    }

    public interface OnStoryItemClickListener {
        void onStoryClick(DailyStoryListBean.StoryBean item);
    }

    @Override
    public void onClick(View view) {
        // Besides needing a listener, the click must come from rel_item and pass FastClickUtil's
        // rapid-click check.
        if (listener != null && !FastClickUtil.isFastClick() && view.getId() == R.id.rel_item && listener != null) {
            listener.onStoryClick((DailyStoryListBean.StoryBean) view.getTag());
        }
    }

    /**
     * Returns this so that creating the adapter and registering the listener can be chained.
     */
    public StoryListAdapter setListener(OnStoryItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
