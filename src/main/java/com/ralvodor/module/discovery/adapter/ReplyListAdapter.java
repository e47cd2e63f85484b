package com.ralvodor.module.discovery.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.imageloader.ImageLoader;
import com.ralvodor.R;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;
import com.ralvodor.parseBean.TopicReplyListParseBean;
import com.ralvodor.util.DateUtil;
import com.ralvodor.util.ExpressionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Replies of a topic, one item_huati_detail_message row each, in the two orders of the screen's
 * toggle, each paged on its own: all replies oldest first (post type 0, asked for with "asc") and
 * the newest first (post type 1, "desc"); the list shows the one the toggle picks. Each row shows
 * the avatar (imgUserIcon in imgIcon), name (textUserNameFrom), time (text_time), text (textContent),
 * picture (image in reply_img) and the like button (layout_like with iv_like and the count
 * tv_like). A tap on a row, its like button, its avatar, name or picture (tagged with the reply)
 * goes to the topic screen; a like is shown at once through {@link #onLike(int, String)}, an
 * unlike when the server has taken it.
 */
public class ReplyListAdapter extends BaseAdapter {

    public static final int POST_TYPE_NEW = 0;
    public static final int POST_TYPE_OLD = 1;

    /**
     * Paging of one interface: pages loaded, pages and replies on the server, and the creation
     * time of the first reply of the last page, which the next request starts from.
     */
    public static class PageInfo {
        public int currentPage;
        public int totalPage;
        public int totalCount;
        public long lastReplyTime;
    }

    private final PageInfo newPageInfo = new PageInfo();
    private final PageInfo oldPageInfo = new PageInfo();
    /** The newest-first replies; {@link #replies} holds them oldest first. */
    private final List<TopicReplyListParseBean.Reply> newestReplies = new ArrayList<>();
    private int shownType = POST_TYPE_NEW;
    protected final Context context;
    protected final List<TopicReplyListParseBean.Reply> replies;
    private final LayoutInflater inflater;

    public ReplyListAdapter(Context context, List<TopicReplyListParseBean.Reply> replies) {
        this.context = context;
        this.replies = replies;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return shown() == null ? 0 : shown().size();
    }

    @Override
    public TopicReplyListParseBean.Reply getItem(int position) {
        return shown().get(position);
    }

    private List<TopicReplyListParseBean.Reply> list(int postType) {
        return postType == POST_TYPE_OLD ? newestReplies : replies;
    }

    private List<TopicReplyListParseBean.Reply> shown() {
        return list(shownType);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_huati_detail_message, parent, false);
            holder = createViewHolder(convertView);
            convertView.setTag(R.layout.item_huati_detail_message, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.layout.item_huati_detail_message);
        }
        bindView(position, convertView, holder, getItem(position));
        return convertView;
    }

    public ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Shows a reply in a row.
     *
     * @param view the row; null keeps the row the holder was made for
     */
    public void bindView(final int position, View view, ViewHolder holder, final TopicReplyListParseBean.Reply reply) {
        if (holder == null || reply == null) {
            return;
        }
        View row = view != null ? view : holder.itemView;
        if (holder.avatar != null) {
            ImageLoader.displayImage(context, reply.photo, holder.avatar);
        }
        setText(holder.name, reply.nick);
        setText(holder.time, reply.createdatetime > 0 ? DateUtil.formatTime(reply.createdatetime * 1000L) : "");
        if (holder.content != null) {
            ExpressionUtil.getInstance(context).setText(holder.content, reply.content);
        }
        if (holder.picture != null) {
            if (TextUtils.isEmpty(reply.pics)) {
                holder.pictureFrame.setVisibility(View.GONE);
            } else {
                holder.pictureFrame.setVisibility(View.VISIBLE);
                ImageLoader.displayImage(context, reply.pics, holder.picture);
            }
        }
        if (holder.likeIcon != null) {
            holder.likeIcon.setImageResource(reply.isLike() ? R.drawable.icon_like_pressed : R.drawable.icon_like_nomal);
        }
        setText(holder.likeCount, reply.likeCount > 0 ? String.valueOf(reply.likeCount) : "");
        if (holder.likeLayout != null) {
            holder.likeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onLikeClick(position, reply);
                }
            });
        }
        View.OnClickListener screen = context instanceof TopicDetailActivity ? (View.OnClickListener) context : null;
        for (View part : new View[]{holder.avatarFrame, holder.name, holder.pictureFrame}) {
            if (part != null) {
                part.setTag(reply);
                part.setOnClickListener(screen);
            }
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof TopicDetailActivity) {
                    ((TopicDetailActivity) context).onListClick(reply);
                }
            }
        });
    }

    private static void setText(TextView view, CharSequence text) {
        if (view != null) {
            view.setText(text);
        }
    }

    private void onLikeClick(int position, TopicReplyListParseBean.Reply reply) {
        if (!(context instanceof TopicDetailActivity)) {
            return;
        }
        TopicDetailActivity screen = (TopicDetailActivity) context;
        if (reply.isLike()) {
            screen.replyUnlike(position, reply);
        } else {
            onLike(position, reply.replyid);
            screen.replyLike(position, reply);
        }
    }

    /**
     * A reply was liked: every row of that reply shows the like and one more count.
     */
    public void onLike(int position, String replyid) {
        if (replies == null) {
            return;
        }
        for (TopicReplyListParseBean.Reply reply : both()) {
            if (reply != null && TextUtils.equals(replyid, reply.replyid) && !reply.isLike()) {
                reply.isLike = 1;
                reply.likeCount++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A like was taken back: every row of that reply shows it and one count less.
     */
    public void onUnlike(int position, String replyid) {
        if (replies == null) {
            return;
        }
        for (TopicReplyListParseBean.Reply reply : both()) {
            if (reply != null && TextUtils.equals(replyid, reply.replyid) && reply.isLike()) {
                reply.isLike = 0;
                reply.likeCount = Math.max(0, reply.likeCount - 1);
            }
        }
        notifyDataSetChanged();
    }

    /** The replies of both orders (a reply is in each as its own object). */
    private List<TopicReplyListParseBean.Reply> both() {
        List<TopicReplyListParseBean.Reply> all = new ArrayList<>(replies);
        all.addAll(newestReplies);
        return all;
    }

    /**
     * Whether the list shows all replies oldest first (the toggle's first tab), which are asked
     * for in ascending order.
     */
    public boolean isNewInterface() {
        return shownType == POST_TYPE_NEW;
    }

    public PageInfo getPageInfo() {
        return isNewInterface() ? newPageInfo : oldPageInfo;
    }

    private PageInfo pageInfo(int postType) {
        return postType == POST_TYPE_OLD ? oldPageInfo : newPageInfo;
    }

    public void setTotalPage(int totalPage, int postType) {
        pageInfo(postType).totalPage = totalPage;
    }

    public void setTotalCount(int totalCount, int postType) {
        pageInfo(postType).totalCount = totalCount;
    }

    public void increasePage(int postType) {
        pageInfo(postType).currentPage++;
    }

    public void setLastReplyTime(long lastReplyTime) {
        oldPageInfo.lastReplyTime = lastReplyTime;
        newPageInfo.lastReplyTime = lastReplyTime;
    }

    /**
     * Appends a page to the list of its order. Replies already in that list (same id) are not
     * repeated.
     */
    public void addReplies(int postType, List<TopicReplyListParseBean.Reply> page) {
        if (page == null) {
            return;
        }
        for (TopicReplyListParseBean.Reply reply : page) {
            if (reply != null && indexOf(list(postType), reply.replyid) < 0) {
                list(postType).add(reply);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * A reply just written by the user: the newest, first of the newest and last of all replies.
     */
    public void addReply(TopicReplyListParseBean.Reply reply) {
        if (reply != null) {
            newestReplies.add(0, reply);
            replies.add(reply);
            notifyDataSetChanged();
        }
    }

    public void removeReply(TopicReplyListParseBean.Reply reply) {
        if (reply != null) {
            int at = indexOf(replies, reply.replyid);
            if (at >= 0) {
                replies.remove(at);
            }
            at = indexOf(newestReplies, reply.replyid);
            if (at >= 0) {
                newestReplies.remove(at);
            }
            notifyDataSetChanged();
        }
    }

    public void increaseCount() {
        newPageInfo.totalCount++;
        oldPageInfo.totalCount++;
    }

    public void decreaseCount() {
        for (PageInfo info : new PageInfo[]{newPageInfo, oldPageInfo}) {
            info.totalCount = Math.max(0, info.totalCount - 1);
        }
    }

    /**
     * The order toggle: shows tab position's replies (0 all oldest first, 1 newest first); false
     * for no such tab.
     */
    public boolean isReply(int position) {
        if (position != POST_TYPE_NEW && position != POST_TYPE_OLD) {
            return false;
        }
        shownType = position;
        notifyDataSetChanged();
        return true;
    }

    /**
     * Empties the list and starts paging again from the first page.
     */
    public void reset() {
        replies.clear();
        newestReplies.clear();
        for (PageInfo info : new PageInfo[]{newPageInfo, oldPageInfo}) {
            info.currentPage = 0;
            info.totalPage = 0;
            info.totalCount = 0;
            info.lastReplyTime = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * The server took back the like of a reply.
     */
    public void cancelLike(String replyid) {
        onUnlike(indexOf(shown(), replyid), replyid);
    }

    private static int indexOf(List<TopicReplyListParseBean.Reply> replies, String replyid) {
        for (int i = 0; i < replies.size(); i++) {
            TopicReplyListParseBean.Reply reply = replies.get(i);
            if (reply != null && TextUtils.equals(replyid, reply.replyid)) {
                return i;
            }
        }
        return -1;
    }

    public static class ViewHolder {
        public final View itemView;
        /** The avatar's frame (imgIcon) and the picture's frame (reply_img) take the taps. */
        public final View avatarFrame;
        public final ImageView avatar;
        public final TextView name;
        public final TextView time;
        public final TextView content;
        public final View pictureFrame;
        public final ImageView picture;
        public final View likeLayout;
        public final ImageView likeIcon;
        public final TextView likeCount;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
            avatarFrame = itemView.findViewById(R.id.imgIcon);
            avatar = (ImageView) itemView.findViewById(R.id.imgUserIcon);
            name = (TextView) itemView.findViewById(R.id.textUserNameFrom);
            time = (TextView) itemView.findViewById(R.id.text_time);
            content = (TextView) itemView.findViewById(R.id.textContent);
            pictureFrame = itemView.findViewById(R.id.reply_img);
            picture = (ImageView) itemView.findViewById(R.id.image);
            likeLayout = itemView.findViewById(R.id.layout_like);
            likeIcon = (ImageView) itemView.findViewById(R.id.iv_like);
            likeCount = (TextView) itemView.findViewById(R.id.tv_like);
        }
    }
}
