/*
 * Lays out education topic rows with a title and up to three cover images, sized by screen width.
 * The constructor computes two sizes once: a full-width 16:9 height for a single cover and a
 * square side for a row of three. getView picks between them by cover count and shows only as many
 * image views as there are covers. It also tags the container so onClick can pass the topic to the
 * listener set through setListener.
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
import com.ralvodor.parseBean.TopicListParseBean;
import com.ralvodor.sharelibrary.util.ImageUrlUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.FastClickUtil;

import java.util.ArrayList;

/**
 * 时间轴教育话题 列表
 *
 */
public class TopicListAdapter extends ArrayAdapter<TopicListParseBean.NewTopic> implements View.OnClickListener {

    private final int multiImageSize;
    private final int singleImageHeight;
    private OnTopicClickListener listener;

    public void setListener(OnTopicClickListener listener) {
        this.listener = listener;
    }

    public TopicListAdapter(@NonNull Context context) {
        super(context, 0);

        // Screen width minus 30dp, scaled by 9/16: on a 1080px screen where 30dp is 90px, (1080 -
        // 90) * 9 / 16 = 556.875, truncated to 556.
        singleImageHeight = (int) ((DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 30)) * 9 / 16f);
        // Screen width minus 34dp, split into three: with 34dp as 102px on a 1080px screen, 978 /
        // 3 = 326px per side, and integer division drops any remainder.
        multiImageSize = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 34)) / 3;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.timeline_yuer_list_item, null);
        }

        TopicListParseBean.NewTopic item = getItem(position);
        ArrayList<String> images = item.cover;
        // A null cover list counts as zero images, so all three image views are hidden.
        int size = images == null ? 0 : images.size();
        ViewBinder vb = ViewBinder.of(convertView).setText(R.id.tv_title, item.title)
                .setVisible(R.id.image1, size > 0).setVisible(R.id.image2, size > 1).setVisible(R.id.image3, size > 2)
                .setTag(R.id.rel_container, item).setOnClickListener(R.id.rel_container, TopicListAdapter.this);

        // Sizes are set on every bind because the row may be recycled from one with a different
        // cover count; a width of -1 equals ViewGroup.LayoutParams.MATCH_PARENT.
        if (size == 1) {
            vb.setSize(R.id.image1, -1, singleImageHeight);
        } else {
            vb.setSize(R.id.image1, multiImageSize, multiImageSize)
                    .setSize(R.id.image2, multiImageSize, multiImageSize)
                    .setSize(R.id.image3, multiImageSize, multiImageSize);
        }

        // Covers beyond the third are ignored, and hidden image views are not reloaded.
        if (size > 0) {
            vb.loadImage(R.id.image1, ImageUrlUtil.formatUrl(images.get(0)));
        }

        if (size > 1) {
            vb.loadImage(R.id.image2, ImageUrlUtil.formatUrl(images.get(1)));
        }

        if (size > 2) {
            vb.loadImage(R.id.image3, ImageUrlUtil.formatUrl(images.get(2)));
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Clicks count only from the container, with a listener set and outside FastClickUtil's
        // fast-click window.
        if (listener != null && !FastClickUtil.isFastClick() && v.getId() == R.id.rel_container) {
            listener.onTopicClick((TopicListParseBean.NewTopic) v.getTag());
        }
    }

    public interface OnTopicClickListener {
        void onTopicClick(TopicListParseBean.NewTopic topic);
    }
}
