/*
 * Binds a row of up to four pictures from a ClassLifeBean's vpics and routes taps on it. The
 * constructor derives widths from the screen width minus 68dp, then sizes every image view using
 * getImageColumns() and isWideLayout(), which subclasses override. bind shows one view per
 * picture, and for a single column it resizes the first view to suit the picture. Taps on the row
 * go to the action listener given to setAdapter. Taps on a picture are checked in turn for a feed
 * item, a recipe, a post link, a video and finally the full-screen viewer. setAdapter must run
 * before bind, because bind asks the adapter whether the row is the last one.
 */
package com.ralvodor.module.classlife;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.BigImageActivity;
import com.ralvodor.activity.VideoDownloadAct;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.adapter.ClassListAdapter;
import com.ralvodor.sharelibrary.util.ImageUrlUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.StorageUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.v3.classlife.ClassLifeAdapter;
import com.ralvodor.v3.present.ClassLifePresenter;
import com.ralvodor.videoplayer.BabyVideoPlayActivity;
import com.imageloader.ImageLoader;

/**
 * 朋友圈列表，多张图片 item
 */
public class ClassLifeImagesHolder extends BaseViewHolder<ClassLifeBean> implements View.OnClickListener {
    /**
     * On a 1080px-wide screen at density 3, 68dp is 204px, so this is 876px; half is 438, a third
     * 292 and a quarter 219.
     */
    protected final int contentWidth;// 时光流内容区域的宽度px
    protected int halfWidth;
    private int thirdWidth;
    private int quarterWidth;
    /**
     * 118dp and 188dp serve as the height and width of the single picture in the wide layout.
     */
    private int smallSize;
    private int largeSize;
    View timelineItem;
    View bottomBlock;
    TextView playIcon;
    private ClassLifeAdapter.ClassLifeActionListener actionListener;
    private ClassListAdapter adapter;
    /**
     * Holds the four views img_0 to img_3; pictures past the fourth in vpics are never shown.
     */
    ImageView[] images;

    public ClassLifeImagesHolder(View itemView) {
        super(itemView);
        timelineItem = itemView.findViewById(R.id.timeline_item);
        bottomBlock = itemView.findViewById(R.id.view_bottom_block);
        timelineItem.setOnClickListener(this);

        final Context ctx = getContext();
        final DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        final float dp68 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 68, metrics);

        contentWidth = (int) (metrics.widthPixels - dp68);
        halfWidth = contentWidth / 2;
        thirdWidth = contentWidth / 3;
        quarterWidth = contentWidth / 4;

        smallSize = DensityUtil.dip2px(ctx, 118.0f);
        largeSize = DensityUtil.dip2px(ctx, 188.0f);

        playIcon = (TextView) itemView.findViewById(R.id.img_play);
        // The play icon text is 36 for a one-column layout and 24 otherwise; it is set once
        // because the column count is fixed per class.
        playIcon.setTextSize(getImageColumns() == 1 ? 36 : 24);

        images = new ImageView[4];
        images[0] = (ImageView) itemView.findViewById(R.id.img_0);
        images[1] = (ImageView) itemView.findViewById(R.id.img_1);
        images[2] = (ImageView) itemView.findViewById(R.id.img_2);
        images[3] = (ImageView) itemView.findViewById(R.id.img_3);

        for (int i = 0; i < images.length; i++) {
            final ImageView image = images[i];
            // The view's index is stored under R.id.image so that onImageClick can work out which
            // picture was tapped.
            image.setTag(R.id.image, i);
            image.setOnClickListener(this);
            // Each view's existing layout params are edited in place, but setLayoutParams is
            // called only for the last index, 3 here.
            layoutImage(image, i, images.length);
        }
    }

    @Override
    public void setAdapter(ClassListAdapter<ClassLifeBean> adapter, Object... vs) {
        if (vs != null && vs.length > 0 && vs[0] instanceof ClassLifeAdapter.ClassLifeActionListener) {
            this.actionListener = (ClassLifeAdapter.ClassLifeActionListener) vs[0];
        }
        this.adapter = adapter;
    }

    @Override
    public void bind(int position, ClassLifeBean childData) {
        // The bean is stored under the timeline_item key, and onItemClick reads it back from that
        // key.
        timelineItem.setTag(R.id.timeline_item, childData);

        if (playIcon != null) {
            playIcon.setVisibility(childData.hasVideoStart ? View.VISIBLE : View.GONE);
        }

        int imgCount = 0;
        if (childData.vpics != null) {
            imgCount = childData.vpics.size();
        }
        for (int i = 0; i < images.length; i++) {
            ImageView image = images[i];
            // Views past the picture count are hidden. Only visible views get the bean under
            // tv_ad_tag, and onImageClick reads it from there.
            if (i < imgCount) {
                image.setVisibility(View.VISIBLE);
                image.setTag(R.id.tv_ad_tag, childData);
                String url = childData.vpics.get(i);
                // The picture URL goes through pickImageUrl, so the video cover stays at full size
                // and the others use thumbnails.
                url = pickImageUrl(url, i, imgCount, childData.hasVideoStart);
                ImageLoader.displayImage(getContext(), url, image);
            } else {
                image.setVisibility(View.GONE);
            }
        }
        // The bottom block appears only on the row the adapter reports as last.
        bottomBlock.setVisibility(adapter.isLast(position) ? View.VISIBLE : View.GONE);
        // A single column is resized per bind. The wide layout uses fixed 188 by 118dp. A post
        // uses half by a third of the content width, 438 by 292 in the 876px example. Anything
        // else is sized by ImageUrlUtil.calcImageViewSize from the stored size string, bounded by
        // half the width.
        if (getImageColumns() == 1) {
            ImageView singleImg = images[0];
            ViewGroup.LayoutParams lp = singleImg.getLayoutParams();

            if (isWideLayout()) {
                lp.width = largeSize;
                lp.height = smallSize;
            } else if (childData.isPostItem()) {
                lp.width = halfWidth;// 第一张图片宽度，时光流一半
                lp.height = thirdWidth;
            } else {
                String containerSize = getImageSize(childData);
                int[] viewSize = ImageUrlUtil.calcImageViewSize(getContext(), false, containerSize, halfWidth);
                lp.width = viewSize[0];
                lp.height = viewSize[1];
            }
            singleImg.setLayoutParams(lp);
        }
    }

    /**
     * The first picture of a row with a video start flag is returned unchanged; every other
     * picture is mapped through ImageUrlUtil.getThumbUrl.
     */
    private String pickImageUrl(String url, int i, int imgCount, boolean hasStartFlag) {
        if (!(i == 0 && hasStartFlag)) {
            if (imgCount == 1) {
                url = ImageUrlUtil.getThumbUrl(url);
            } else {
                url = ImageUrlUtil.getThumbUrl(url);
            }
        }
        return url;
    }

    /**
     * Takes the size entry at childPos. A null along the chain or an index past the list falls
     * back to "300x400".
     */
    protected String getImageSize(ClassLifeBean childData) {
        String containerSize = "300x400";
        try {
            containerSize = childData.chatListBean.data.size.get(childData.childPos);
        } catch (Exception e) {
            // 忽略，使用缺省值
        }
        return containerSize;
    }

    /**
     * Wide layout: one column is 188 by 118dp, more columns are quarter-width squares. Otherwise
     * one column is a half-width square, three columns are third-width squares and any other count
     * is quarter-width squares, for example 219px each in the 876px case.
     */
    private void layoutImage(ImageView image, int i, int imgCount) {
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        int gridSize = getImageColumns();
        if (isWideLayout()) {
            if (gridSize == 1) {
                lp.width = largeSize;
                lp.height = smallSize;
            } else {
                lp.width = lp.height = quarterWidth;
            }
        } else {
            if (gridSize == 1) {
                lp.width = halfWidth;
                lp.height = halfWidth;
            } else if (gridSize == 3) {
                lp.width = lp.height = thirdWidth;
            } else {
                lp.width = lp.height = quarterWidth;
            }
        }
        if (i == imgCount - 1) {
            image.setLayoutParams(lp);
        }
    }

    /**
     * The base class is the narrow four-column grid; subclasses override these two methods to
     * change it.
     */
    protected boolean isWideLayout() {
        return false;
    }


    protected int getImageColumns() {
        return 4;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.timeline_item:
                onItemClick(v);
                break;
            default:
                onImageClick(v);
        }
    }

    /**
     * Without a listener the tap is ignored. Feed items go to onFeedItemClick and all others go to
     * onItemClick.
     */
    private void onItemClick(View v) {
        if (actionListener != null) {
            final ClassLifeBean item = (ClassLifeBean) v.getTag(R.id.timeline_item);
            if (item.isFeedItem()) {
                actionListener.onFeedItemClick(getContext(), item);
            } else {
                actionListener.onItemClick(getContext(), item);
            }
        }
    }

    /**
     * The order of checks matters: the feed and recipe cases need a listener, while post, video
     * and viewer taps work without one.
     */
    private void onImageClick(View v) {
        ClassLifeBean childData = (ClassLifeBean) v.getTag(R.id.tv_ad_tag);
        if (childData.isFeedItem() && actionListener != null) {
            actionListener.onFeedItemClick(getContext(), childData);
        } else if (childData.isNewRecipe() && actionListener != null) {
            actionListener.onItemClick(getContext(), childData);
        } else if (childData.isPostItem()) {
            UrlRouter.open(getContext(), childData.chatListBean.data.post_info.detail_url);
        } else if (childData.hasVideoStart) { // view 中包含了一个视频标识
            final ClassChatItemDataBean data = childData.chatListBean.data;
            openVideo(data);
        } else {
            final int position = (int) v.getTag(R.id.image);
            final ClassChatItemDataBean data = childData.chatListBean.data;
            // The viewer index is childPos plus the tapped slot. For example, childPos 4 and the
            // third view (slot 2) open picture 6.
            openImageViewer(data, childData.childPos + position);
        }
    }

    /**
     * 打开视频详情界面
     */
    private void openVideo(ClassChatItemDataBean data) {
        Context context = getContext();
        if (data != null) {
            Intent it = new Intent();
            if (StorageUtil.getSdCardDir().equals("")) {
                it.setClass(context, BabyVideoPlayActivity.class);
            } else {
                it.setClass(context, VideoDownloadAct.class);
                it.putExtra("babyId", ClassLifePresenter.getCurrentBabyId());
            }

            // Nothing opens without a timelineid. The video fields are copied into a
            // ClassChatDetailBean, which travels as the "bean" extra next to the URL and flags.
            if (!TextUtils.isEmpty(data.timelineid)) {// 没有rid不跳转
                ClassChatDetailBean cb = new ClassChatDetailBean();
                cb.checkinid = data.checkinid;
                cb.timelineid = data.timelineid;
                cb.style = data.style;
                cb.content = data.content;
                cb.unique_id = data.unique_id;
                cb.video_length = data.video_length;
                cb.video_size = data.video_size;
                cb.video_status = data.video_status;
                cb.video_thum = data.video_thum;
                cb.video_url = data.video_url;

                it.putExtra("pathVideo", cb.video_url);
                it.putExtra("isOnLine", true);
                it.putExtra("bean", cb);
                it.putExtra("from", 1);
                it.putExtra("isRecordEnter", false);
                it.putExtra("ishuati", false);
                it.putExtra("canshare", true);
                it.putExtra("video_definition", data.original_definition);
                context.startActivity(it);
            }
        }
    }

    /**
     * 点击图片放大
     */
    private void openImageViewer(ClassChatItemDataBean data, int pos) {
        Context context = getContext();
        Intent intent = new Intent();
        intent.setClass(context, BigImageActivity.class);

        Bundle b = new Bundle();
        b.putSerializable("pics", data.vpics);

        intent.putExtra("babyId", ClassLifePresenter.getCurrentBabyId());
        b.putInt("position", pos);
        b.putString("unique_id", data.unique_id);
        b.putString("content", data.content);
        b.putBoolean("ishuati", false);
        b.putString("rid", data.timelineid);
        b.putBoolean("isClassChatList", true);
        intent.putExtras(b);
        context.startActivity(intent);
    }

}
