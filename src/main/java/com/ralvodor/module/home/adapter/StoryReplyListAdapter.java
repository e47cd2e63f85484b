/*
 * Binds reply beans into comment rows with avatar, nickname, formatted date, like count and
 * content. Each like button holds two tags: the reply bean as its default tag and the row's
 * ViewBinder under the tv_desc key. This lets onClick give the listener both the reply and the
 * means to update that row. The content text goes through ExpressionUtil instead of the binder.
 */
package com.ralvodor.module.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.module.home.bean.StoryReplyListParseBean;
import com.ralvodor.util.DateUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.FastClickUtil;

/**
 * 时间轴评论列表 adapter
 *
 */

public class StoryReplyListAdapter extends ArrayAdapter<StoryReplyListParseBean.ReplyBean> implements View.OnClickListener {

    private OnReplyClickListener listener;

    public StoryReplyListAdapter(Context context) {
        super(context, 0);
    }

    @NonNull
    @Override
    public View getView(int i, @Nullable View view, @NonNull ViewGroup viewGroup) {
        if (view == null) {
            view = View.inflate(getContext(), R.layout.timeline_story_reply_list_item, null);
        }

        StoryReplyListParseBean.ReplyBean replyBean = getItem((int) i);
        ViewBinder vb = ViewBinder.of(view);
        // A createTime of 0 yields an empty date instead of a formatted one.
        vb.loadImage(R.id.imgIcon, replyBean.photo).setText(R.id.textUserNameFrom, (CharSequence) replyBean.nick)
                .setText(R.id.textDate, replyBean.createTime == 0 ? "" :  (CharSequence)DateUtil.formatTime(replyBean.createTime))
                .setText(R.id.tv_like, (CharSequence) replyBean.likeCount)
                .setEnabled(R.id.tv_like, !replyBean.isLike())
                .setTag(R.id.iv_like,  replyBean)
                .setTag(R.id.iv_like, R.id.tv_desc, vb)
                .setOnClickListener(R.id.iv_like, this);

        TextView contentView = (TextView) vb.getView(R.id.textContentFrom);
        ExpressionUtil.getInstance(getContext()).setText(contentView, replyBean.content);
        return view;
    }

    @Override
    public void onClick(View view) {
        // Only clicks on iv_like that pass the fast-click check reach a set listener.
        if (listener != null && !FastClickUtil.isFastClick() && view.getId() == R.id.iv_like) {
            ViewBinder vb = (ViewBinder) view.getTag(R.id.tv_desc);
            StoryReplyListParseBean.ReplyBean replyBean = (StoryReplyListParseBean.ReplyBean) view.getTag();
            // The listener gets the row's binder so it can update views of that same row without
            // looking the row up by position.
            listener.onLikeClick(vb, replyBean);
        }
    }

    public interface OnReplyClickListener {
        void onLikeClick(ViewBinder vb, StoryReplyListParseBean.ReplyBean replyBean);
    }

    public void setListener(OnReplyClickListener listener) {
        this.listener = listener;
    }
}
