/*
 * Feeds an ImageOptGridView with the picture addresses of one post, collected once in the
 * constructor into urls, which then fixes the count, the column count and each cell's shape. Each
 * cell is a RatioImageView that stores its position as a tag and has the adapter itself as its
 * click listener, so onClick reads the tag to pick the picture. Clicks on a feed item go to the
 * listener; otherwise the type chosen by the caller decides between the video player and the
 * picture viewer, both opened as activities with extras copied from the item.
 */
package com.ralvodor.viewopt;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.imageloader.ImageLoader;
import com.ralvodor.activity.BigImageActivity;
import com.ralvodor.activity.VideoDownloadAct;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.v3.classlife.ClassLifeAdapter;
import com.ralvodor.v3.present.ClassLifePresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of one timeline post for an {@link ImageOptGridView}: up to nine square pictures,
 * or for a video one wide cover. A tap on a feed item goes to the listener, a tap on the video
 * opens the player, and a tap on a picture opens the picture viewer at that picture.
 */
public class ReplyMediaAdapter extends BaseAdapter implements View.OnClickListener {

    public static final int TYPE_IMAGES = 0;
    public static final int TYPE_VIDEO = 1;
    /**
     * Cap on pictures shown; a post with 12 pictures shows the first nine.
     */
    private static final int MAX_IMAGES = 9;

    private final Context context;
    private final ClassLifeAdapter.ClassLifeActionListener listener;
    private final ClassChatItemDataBean item;
    private final ClassLifeBean bean;
    /**
     * Any value other than TYPE_VIDEO is treated as pictures.
     */
    private final int type;
    private final List<String> urls = new ArrayList<>();

    public ReplyMediaAdapter(Context context, ClassLifeAdapter.ClassLifeActionListener listener,
                             ClassChatItemDataBean item, ClassLifeBean bean, int type) {
        this.context = context;
        this.listener = listener;
        this.item = item;
        this.bean = bean;
        this.type = type;
        if (type == TYPE_VIDEO) {
            // A video always gets exactly one cell: the thumbnail, else the first picture, else an
            // empty address.
            String cover = !TextUtils.isEmpty(item.video_thum) ? item.video_thum
                    : (item.vpics != null && !item.vpics.isEmpty() ? item.vpics.get(0) : "");
            urls.add(cover);
        } else if (item.vpics != null) {
            // Copies the first nine addresses or fewer, keeping their order.
            urls.addAll(item.vpics.subList(0, Math.min(MAX_IMAGES, item.vpics.size())));
        }
    }

    /**
     * One column for a video or a single picture, two for two or four pictures, three otherwise.
     */
    public int getColumns() {
        int count = urls.size();
        if (type == TYPE_VIDEO || count <= 1) {
            return 1;
        }
        // E.g. 4 pictures give a 2 by 2 grid, 3 or 5 give rows of three, and 1 gives one wide
        // cell.
        return count == 2 || count == 4 ? 2 : 3;
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public String getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RatioImageView image;
        // Reuses a recycled cell; a new cell gets its click listener once, when it is made.
        if (convertView instanceof RatioImageView) {
            image = (RatioImageView) convertView;
        } else {
            image = new RatioImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(0xFFEFEEEC);
            image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            image.setOnClickListener(this);
        }
        // A single picture or a video cover is shown wide, the grid cells square.
        image.ratio = getColumns() == 1 ? 9f / 16f : 1f;
        // onClick reads this position back from the tag.
        image.setTag(position);
        ImageLoader.displayImage(context, getItem(position), image);
        return image;
    }

    @Override
    public void onClick(View v) {
        int position = (Integer) v.getTag();
        // Feed items go to the listener first, whatever the type; a null bean or listener falls
        // through to the media.
        if (bean != null && bean.isFeedItem() && listener != null) {
            listener.onFeedItemClick(context, bean);
        } else if (type == TYPE_VIDEO) {
            openVideo();
        } else {
            openImageViewer(position);
        }
    }

    private void openVideo() {
        // With no timeline id, no player is opened.
        if (TextUtils.isEmpty(item.timelineid)) {
            return;
        }
        // Carries the item's video and post fields to the player under the "bean" extra.
        ClassChatDetailBean detail = new ClassChatDetailBean();
        detail.checkinid = item.checkinid;
        detail.timelineid = item.timelineid;
        detail.style = item.style;
        detail.content = item.content;
        detail.unique_id = item.unique_id;
        detail.video_length = item.video_length;
        detail.video_size = item.video_size;
        detail.video_status = item.video_status;
        detail.video_thum = item.video_thum;
        detail.video_url = item.video_url;
        Intent intent = new Intent(context, VideoDownloadAct.class);
        intent.putExtra("babyId", ClassLifePresenter.getCurrentBabyId());
        intent.putExtra("pathVideo", item.video_url);
        intent.putExtra("isOnLine", true);
        intent.putExtra("bean", detail);
        intent.putExtra("from", 1);
        intent.putExtra("isRecordEnter", false);
        intent.putExtra("ishuati", false);
        intent.putExtra("canshare", true);
        intent.putExtra("video_definition", item.original_definition);
        context.startActivity(intent);
    }

    private void openImageViewer(int position) {
        Intent intent = new Intent(context, BigImageActivity.class);
        Bundle extras = new Bundle();
        // The whole picture list goes to the viewer, not only the nine shown; position still
        // points at the tapped picture because urls keeps the same order.
        extras.putSerializable("pics", item.vpics);
        extras.putInt("position", position);
        extras.putString("unique_id", item.unique_id);
        extras.putString("content", item.content);
        extras.putBoolean("ishuati", false);
        extras.putString("rid", item.timelineid);
        extras.putBoolean("isClassChatList", true);
        intent.putExtras(extras);
        intent.putExtra("babyId", ClassLifePresenter.getCurrentBabyId());
        context.startActivity(intent);
    }

    /**
     * ImageView whose height is its width times the ratio.
     */
    static class RatioImageView extends ImageView {
        float ratio = 1f;

        RatioImageView(Context context) {
            super(context);
        }

        RatioImageView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // The height spec is ignored: height is always width times ratio, e.g. 300px wide at
            // ratio 1 gives a 300px square.
            setMeasuredDimension(width, (int) (width * ratio));
        }
    }
}
