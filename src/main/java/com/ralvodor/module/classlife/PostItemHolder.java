/*
 * Binds a forum-post row: nickname, avatar, creation time with view count, and post title, all set
 * through a ViewBinder over the item view. bind acts only on post items and stores their data.
 * onClick uses that stored data to open the post's detail URL when the title is tapped, or its
 * plate URL when the avatar or name is tapped. A non-post item leaves the views and the stored
 * data as the previous bind left them.
 */
package com.ralvodor.module.classlife;

import android.view.View;
import android.widget.ImageView;

import com.ralvodor.R;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.bean.PostInfoBean;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.UrlRouter;
import com.imageloader.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PostItemHolder extends BaseViewHolder<ClassLifeBean> implements View.OnClickListener {

    /**
     * Null until the first post bind; the click handlers check it, and post_info, before opening
     * any URL.
     */
    ClassChatItemDataBean currentData;
    private final ViewBinder helper;

    SimpleDateFormat dateFormat;

    /**
     * 初始化方法
     */
    public PostItemHolder(View itemView) {
        super(itemView);
        helper = ViewBinder.of(itemView);
        // A single pattern instance per holder formats month, day, hour and minute in the default
        // locale and time zone.
        dateFormat = new SimpleDateFormat("MM-dd HH:mm");
    }

    @Override
    public void bind(int position, ClassLifeBean item) {
        if (item.isPostItem()) {

            final ClassChatListBean chatList = item.chatListBean;
            final ClassChatItemDataBean data = chatList.data;
            currentData = data;

            PostInfoBean postInfo = data.post_info;

            helper.setText(R.id.textUserName, (CharSequence) data.nick)
                    .setText(R.id.text_time, formatViewCount(chatList.createdatetime, postInfo.pv))
                    .setText(R.id.tv_timeline_content, (CharSequence) postInfo.post_title)
                    .setOnClickListener(R.id.tv_timeline_content, this)
                    .setOnClickListener(R.id.imgUserIcon, this)
                    .setOnClickListener(R.id.textUserName, this);
            ImageLoader.displayImage(getContext(), data.photo, (ImageView) helper.getView(R.id.imgUserIcon));
        }

    }



    private CharSequence formatViewCount(String createTimeStr, int viewCount) {
        String time = "";
        // createdatetime is in seconds, so it is scaled to milliseconds. When it is 0 the time
        // part is empty and the text starts with a space, as in " 被查看12次" for pv 12.
        long createTime = ParseUtil.toLong(createTimeStr, 0L) * 1000L;
        if (createTime != 0) {
            time = dateFormat.format(new Date(createTime));
        }
        return String.format("%s 被查看%s次", time, viewCount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_timeline_content:
                if (currentData != null && currentData.post_info != null) {
                    UrlRouter.open(v.getContext(), currentData.post_info.detail_url);
                }
                break;
            case R.id.imgUserIcon:
            case R.id.textUserName:
                if (currentData != null && currentData.post_info != null) {
                    UrlRouter.open(v.getContext(), currentData.post_info.plate_url);
                }
                break;
        }
    }
}
