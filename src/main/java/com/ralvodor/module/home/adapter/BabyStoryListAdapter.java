/*
 * Lists story beans as rows that show title, cover image, play count and formatted duration. Rows
 * are recycled when possible. Each binding tags the container with its bean and routes clicks to
 * onClick, which forwards the bean to the listener set through setListener.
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
import com.ralvodor.sharelibrary.util.ImageUrlUtil;
import com.ralvodor.util.DurationFormatter;
import com.ralvodor.util.FastClickUtil;

/**
 * 亲子课堂列表 adapter
 *
 */
public class BabyStoryListAdapter extends ArrayAdapter<DailyStoryListBean.StoryBean> implements View.OnClickListener {

    /**
     * Optional; clicks are dropped while it is null.
     */
    private OnStoryClickListener listener;

    public void setListener(OnStoryClickListener listener) {
        this.listener = listener;
    }

    public BabyStoryListAdapter(@NonNull Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.timeline_qinzi_list_item, null);
        }

        DailyStoryListBean.StoryBean item = getItem(position);
        // Every field and the tag are bound on each call because a recycled row still holds the
        // previous item's values.
        ViewBinder.of(convertView).setText(R.id.tv_title, item.title).loadImage(R.id.image, ImageUrlUtil.formatUrl(item.cover)).setText(R.id.tv_left, String.valueOf(item.pvCount))
                .setText(R.id.tv_right, DurationFormatter.format((int) item.audioDuration)).setTag(R.id.rel_container, item)
                .setOnClickListener(R.id.rel_container, BabyStoryListAdapter.this);

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // A click reaches the listener only when one is set, FastClickUtil does not flag it as a
        // fast click, and it came from the container view.
        if (listener != null && !FastClickUtil.isFastClick() && view.getId() == R.id.rel_container) {
            listener.onStoryClick((DailyStoryListBean.StoryBean) view.getTag());
        }
    }

    public interface OnStoryClickListener {
        void onStoryClick(DailyStoryListBean.StoryBean item);
    }
}
