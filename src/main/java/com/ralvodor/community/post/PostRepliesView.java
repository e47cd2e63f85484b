/*
 * Shows the replies under a story in a RefreshListView, with comment, like and share buttons
 * below, and passes each user action to the PostReplyActions presenter set through setPresenter.
 * Results come back through the PostListView methods: showList replaces the rows and appendItems
 * adds a page, and both stop the loading footer and switch load-more by hasMore. The story's like
 * state is kept in liked and likeCount. A reply's like changes on the reply object only after the
 * presenter's callback reports success. Clicks made before a presenter is set do nothing.
 */
package com.ralvodor.community.post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralvodor.R;
import com.ralvodor.sharelibrary.base.ReplyCallback;
import com.ralvodor.sharelibrary.bean.community.PostReply;
import com.ralvodor.sharelibrary.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 故事下的评论区：评论列表（可加载更多）与底部的评论、点赞、分享按钮。操作交给 presenter。
 */
public class PostRepliesView extends LinearLayout implements View.OnClickListener, PostRepliesContract.PostListView {

    private RefreshListView listView;
    private TextView likeView;
    /**
     * The adapter owns the reply list; the PostListView methods change adapter.replies directly
     * and then notify.
     */
    private final ReplyAdapter adapter = new ReplyAdapter();

    private PostRepliesContract.PostReplyActions presenter;
    private boolean liked;
    /**
     * Kept here because onStoryLiked and onStoryUnliked only signal the change, and this view
     * adjusts the count itself.
     */
    private int likeCount;

    public PostRepliesView(Context context) {
        super(context);
        init(context);
    }

    public PostRepliesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PostRepliesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // attachToRoot is true, so the layout's children become this view's children and the
        // findViewById calls below can reach them.
        LayoutInflater.from(context).inflate(R.layout.view_post_replies, this, true);
        listView = (RefreshListView) findViewById(R.id.list);
        likeView = (TextView) findViewById(R.id.post_replies_like);
        findViewById(R.id.post_replies_comment).setOnClickListener(this);
        findViewById(R.id.post_replies_share).setOnClickListener(this);
        likeView.setOnClickListener(this);

        // Both pulls start off, and load-more is turned on only once a page reports hasMore.
        listView.setPullRefreshEnable(false);
        listView.setPullLoadEnable(false);
        listView.setMyListViewListener(new RefreshListView.RefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }

            @Override
            public void onLoadMore() {
                if (presenter != null) {
                    presenter.loadMore();
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the list's own adapter, so header rows give items
                // that are not a PostReply and the instanceof check skips them.
                Object item = parent.getItemAtPosition(position);
                if (presenter != null && item instanceof PostReply) {
                    presenter.onReplyAction((PostReply) item);
                }
            }
        });
        listView.setAdapter(adapter);
        showLikeState();
    }

    public void setPresenter(PostRepliesContract.PostReplyActions presenter) {
        this.presenter = presenter;
    }

    /**
     * Adds a view above the replies; add headers before the list has data.
     */
    public void addHeader(View header) {
        listView.addHeaderView(header);
    }

    /**
     * 第一页评论（替换已有的）。
     */
    @Override
    public void showList(int totalCount, List<PostReply> replies, boolean hasMore) {
        // Clears first so that a reload replaces the rows instead of duplicating them; a null list
        // leaves the list empty.
        adapter.replies.clear();
        if (replies != null) {
            adapter.replies.addAll(replies);
        }
        adapter.notifyDataSetChanged();
        // Ends any running load-more footer and then switches load-more by hasMore; with hasMore
        // false the user cannot ask for another page.
        listView.stopLoadMore();
        listView.setPullLoadEnable(hasMore);
    }

    /**
     * 下一页评论。
     */
    @Override
    public void appendItems(List<PostReply> replies, boolean hasMore) {
        // A null page adds nothing, but loading still stops and hasMore still applies.
        if (replies != null) {
            adapter.replies.addAll(replies);
        }
        adapter.notifyDataSetChanged();
        listView.stopLoadMore();
        listView.setPullLoadEnable(hasMore);
    }

    /**
     * 刚发表的评论，放在最前面。
     */
    public void addReply(PostReply reply) {
        if (reply != null) {
            // A null reply is ignored and the list is not redrawn.
            adapter.replies.add(0, reply);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 重新加载评论。
     */
    public void refresh() {
        if (presenter != null) {
            presenter.loadFirstPage();
        }
    }

    public void setLikeState(boolean liked, int likeCount) {
        this.liked = liked;
        this.likeCount = likeCount;
        showLikeState();
    }

    @Override
    public void onStoryLiked() {
        // Example: a count of 5 becomes 6 and the icon turns to the pressed one.
        setLikeState(true, likeCount + 1);
    }

    @Override
    public void onStoryUnliked() {
        // Never goes below zero: a count of 0 stays 0 while liked turns false.
        setLikeState(false, Math.max(0, likeCount - 1));
    }

    private void showLikeState() {
        likeView.setCompoundDrawablesWithIntrinsicBounds(
                liked ? R.drawable.icon_like_pressed : R.drawable.icon_like_nomal, 0, 0, 0);
        // A count of 0 shows the zan string instead of a number; a count of 3 shows "3".
        likeView.setText(likeCount > 0 ? String.valueOf(likeCount) : getContext().getString(R.string.zan));
    }

    @Override
    public void onClick(View v) {
        if (presenter == null) {
            return;
        }
        int id = v.getId();
        if (id == R.id.post_replies_comment) {
            presenter.onCommentClick();
        } else if (id == R.id.post_replies_like) {
            // The current liked value chooses the call; the state itself changes only when
            // onStoryLiked or onStoryUnliked is called back.
            if (liked) {
                presenter.unlikeStory();
            } else {
                presenter.likeStory();
            }
        } else if (id == R.id.post_replies_share) {
            presenter.shareStory();
        } else if (id == R.id.post_reply_like) {
            // Reply like buttons share this listener, and each one carries its reply as the tag
            // set in getView.
            toggleReplyLike((PostReply) v.getTag());
        }
    }

    private void toggleReplyLike(final PostReply reply) {
        if (reply == null) {
            return;
        }
        // The opposite of the reply's current state, fixed now so that the callback applies the
        // direction that was requested.
        final boolean like = !reply.isLike();
        ReplyCallback<Void> callback = new ReplyCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // Changes the reply only on success; for example, unliking a liked reply with
                // likeCount 2 gives 1, and the count never goes below 0.
                reply.isLike = like ? 1 : 0;
                reply.likeCount = Math.max(0, reply.likeCount + (like ? 1 : -1));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int code, String message) {
            }
        };
        if (like) {
            presenter.likeReply(reply, callback);
        } else {
            presenter.unlikeReply(reply, callback);
        }
    }

    private class ReplyAdapter extends BaseAdapter {
        final List<PostReply> replies = new ArrayList<>();

        @Override
        public int getCount() {
            return replies.size();
        }

        @Override
        public PostReply getItem(int position) {
            return replies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).replyId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set on each call to keep an old reply's
            // values out of a reused row.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_reply, parent, false);
            }
            PostReply reply = getItem(position);
            ImageView avatarView = (ImageView) convertView.findViewById(R.id.post_reply_avatar);
            ImageView picView = (ImageView) convertView.findViewById(R.id.post_reply_pic);
            TextView likeText = (TextView) convertView.findViewById(R.id.post_reply_like);
            ((TextView) convertView.findViewById(R.id.post_reply_nick)).setText(reply.nick);
            ((TextView) convertView.findViewById(R.id.post_reply_content)).setText(reply.content);

            Glide.with(parent.getContext()).load(reply.photo)
                    .apply(RequestOptions.circleCropTransform().placeholder(R.drawable.head_default))
                    .into(avatarView);
            // Sets the visibility both ways because a recycled row may carry the other state.
            if (reply.pic == null || reply.pic.isEmpty()) {
                picView.setVisibility(GONE);
            } else {
                picView.setVisibility(VISIBLE);
                Glide.with(parent.getContext()).load(reply.pic).into(picView);
            }

            likeText.setCompoundDrawablesWithIntrinsicBounds(
                    reply.isLike() ? R.drawable.icon_like_pressed : R.drawable.icon_like_nomal, 0, 0, 0);
            // A zero count shows empty text here, unlike the story button, which shows a word.
            likeText.setText(reply.likeCount > 0 ? String.valueOf(reply.likeCount) : "");
            // The tag ties the button to its reply for the outer view's onClick.
            likeText.setTag(reply);
            likeText.setOnClickListener(PostRepliesView.this);
            return convertView;
        }
    }
}
