/*
 * Shows one class post and its replies, keeping the post in two beans. post holds the list-style
 * fields (author, pictures, likes); detail holds the server's detail answer (content, video, reply
 * count, replies). bindPost can run first with only the list's post, then loadDetail fills both
 * beans. A like, a sent reply or a deleted reply sets changed, so finish hands the updated detail
 * back. A like is applied to post at once and rolled back if its request fails.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassDetailMessageReplyBean;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.DateUtil;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.videoplayer.BabyVideoPlayActivity;

import java.util.ArrayList;
import java.util.List;

import base.app.util.SharedPrefs;

/**
 * One class post ("classInfo": its timelineid and checkinid; "ClassChatListBean", when the list
 * had it, is shown at once): the author, text, pictures or video, likes and replies. The user can
 * like it, reply to it or to a reply, and delete their own replies. Leaving returns the updated
 * post as result 999 with "ClassChatDetailBean" (unless "setHideResult") and posts it on the event
 * bus.
 */
public class ClassChatDetailActivity extends SimpleTitleActivity {

    /**
     * Request code for QuickReplyActivity. Only a result of 999 for it reloads the detail.
     */
    private static final int REQUEST_REPLY = 888;

    private CheckinClassBean classInfo;
    /**
     * Starts as the list's bean when one was given, and is replaced by the loaded post once that
     * has a nick.
     */
    private ClassChatItemDataBean post;
    /**
     * Null until the first successful detail answer; while it is null, finish reports nothing.
     */
    private ClassChatDetailBean detail;
    private final List<ClassDetailMessageReplyBean> replies = new ArrayList<>();
    /**
     * Set by a like, a reply result or a deleted reply. finish reports the post only when this is
     * set.
     */
    private boolean changed;

    private ListView listView;
    private View header;
    private TextView emptyView;
    /**
     * Reads the replies list directly, so every change to replies must be followed by
     * notifyDataSetChanged.
     */
    private final ReplyAdapter adapter = new ReplyAdapter();

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_class_chat_detail);
    }

    @Override
    protected void findViewById() {
        String back = getIntent().getStringExtra("backString");
        setupTitle(R.string.chatdetail_page_title);
        // A back label given by the caller replaces the default one.
        if (!TextUtils.isEmpty(back)) {
            ((TextView) findViewById(R.id.navi_bar_leftbtn)).setText(back);
        }
        Bundle extras = getIntent().getExtras();
        Object info = extras == null ? null : extras.get("classInfo");
        // A missing classInfo becomes an empty bean, so timelineId and checkinId fall back to the
        // post's ids.
        classInfo = info instanceof CheckinClassBean ? (CheckinClassBean) info : new CheckinClassBean();
        Object listBean = extras == null ? null : extras.get("ClassChatListBean");
        if (listBean instanceof ClassChatListBean) {
            post = ((ClassChatListBean) listBean).data;
        }
        listView = (ListView) findViewById(R.id.listDetail);
        emptyView = (TextView) findViewById(R.id.text_empty);
        header = getLayoutInflater().inflate(R.layout.activity_class_chat_detail_header, listView, false);
        // The header holds the post itself and cannot be selected; the replies follow it as list
        // rows.
        listView.addHeaderView(header, null, false);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        findViewById(R.id.text_quick_reply).setOnClickListener(this);
        header.findViewById(R.id.text_chatlist_zan).setOnClickListener(this);
        header.findViewById(R.id.text_chatlist_reply).setOnClickListener(this);
        header.findViewById(R.id.img_play).setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions count the header, so its count is subtracted to get the index into
                // replies.
                int index = position - listView.getHeaderViewsCount();
                if (index >= 0 && index < replies.size()) {
                    onReplyClick(replies.get(index));
                }
            }
        });
    }

    @Override
    protected void processBiz() {
        // Shows the list's copy at once (or nothing if there is none), then asks the server for
        // the full detail.
        bindPost();
        loadDetail();
    }

    private String timelineId() {
        if (classInfo != null && !TextUtils.isEmpty(classInfo.timelineid)) {
            return classInfo.timelineid;
        }
        // The classInfo ids win. The post's ids are used only when those are empty, and "" when
        // there is no post either.
        return post != null ? post.timelineid : "";
    }

    private String checkinId() {
        if (classInfo != null && !TextUtils.isEmpty(classInfo.checkinid)) {
            return classInfo.checkinid;
        }
        return post != null ? post.checkinid : "";
    }

    private void loadDetail() {
        RequestParams params = new RequestParams();
        params.put("timelineid", timelineId());
        params.put("checkinid", checkinId());
        HttpManager.getInstance().request(R.string.parent_timeline_detail, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                handleDetail(response);
            }

            @Override
            public void onFailure(int id, Throwable error) {
                // A failed request only shows a toast; whatever is already shown stays.
                ToastUtil.show(ClassChatDetailActivity.this, R.string.connect_failuer_toast);
            }
        });
    }

    /** The answer's data is the detail and, read again, the post itself (author, pictures). */
    private void handleDetail(String response) {
        BaseBean base = JsonUtil.fromJson(response, BaseBean.class);
        // The answer is parsed twice: once as BaseBean for its status, and once as a raw tree to
        // take out its data object.
        JsonElement data = null;
        try {
            JsonObject root = new JsonParser().parse(response).getAsJsonObject();
            data = root.get("data");
        } catch (RuntimeException e) {
            data = null;
        }
        // On a failed or malformed answer, a post already shown from the list stays. Only when
        // there is none is the header hidden and the error (or a default text) shown.
        if (base == null || !base.isSuccess() || data == null || !data.isJsonObject()) {
            if (post == null) {
                emptyView.setText(base != null && !TextUtils.isEmpty(base.errmsg) ? base.errmsg
                        : getString(R.string.chatdetail_post_missing));
                emptyView.setVisibility(View.VISIBLE);
                header.setVisibility(View.GONE);
            }
            return;
        }
        detail = JsonUtil.fromJson(data.toString(), ClassChatDetailBean.class);
        ClassChatItemDataBean loaded = JsonUtil.fromJson(data.toString(), ClassChatItemDataBean.class);
        // The loaded post replaces the list's only when it carries a nick, so an answer without
        // author fields does not blank the header.
        if (loaded != null && (post == null || !TextUtils.isEmpty(loaded.nick))) {
            post = loaded;
        }
        if (post != null && detail != null) {
            // The like state from the detail wins; the like list is kept as it is when the detail
            // has none.
            post.liked = detail.liked;
            if (detail.like != null) {
                post.like = detail.like;
            }
        }
        // Replies are replaced as a whole on each load, not merged.
        replies.clear();
        if (detail != null && detail.reply != null) {
            replies.addAll(detail.reply);
        }
        emptyView.setVisibility(View.GONE);
        header.setVisibility(View.VISIBLE);
        bindPost();
        adapter.notifyDataSetChanged();
    }

    /** A time in seconds as the timeline rows show it; 0 shows none. */
    private static String formatTime(String seconds) {
        // A value that ParseUtil.toLong reads as 0 shows no time. Otherwise the seconds become
        // milliseconds, so "90" is formatted as 90000 ms.
        long millis = ParseUtil.toLong(seconds) * 1000L;
        return millis == 0 ? "" : DateUtil.formatTime(millis);
    }

    private void bindPost() {
        if (post == null) {
            return;
        }
        ((TextView) header.findViewById(R.id.textUserName)).setText(post.nick);
        ((TextView) header.findViewById(R.id.text_time)).setText(formatTime(post.createdatetime));
        // The detail's content is preferred over the list's copy whenever it is non-empty.
        String content = detail != null && !TextUtils.isEmpty(detail.content) ? detail.content : post.content;
        TextView contentView = (TextView) header.findViewById(R.id.textContent);
        contentView.setText(content);
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        ImageView avatar = (ImageView) header.findViewById(R.id.imgUserIcon);
        if (!TextUtils.isEmpty(post.photo)) {
            Glide.with(this).load(post.photo).into(avatar);
        }
        LinearLayout pics = (LinearLayout) header.findViewById(R.id.chatlist_images);
        // The pictures are rebuilt on every bind, because bindPost runs both before and after the
        // detail loads.
        pics.removeAllViews();
        if (post.vpics != null) {
            for (final String url : post.vpics) {
                ImageView image = new ImageView(this);
                image.setAdjustViewBounds(true);
                image.setScaleType(ImageView.ScaleType.FIT_START);
                // Each picture is full width and 200 dp high, with 4 dp above it.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(this, 200));
                lp.topMargin = DensityUtil.dip2px(this, 4);
                pics.addView(image, lp);
                Glide.with(this).load(url).into(image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // url is captured per picture, so the viewer opens at the one tapped.
                        openPicture(url);
                    }
                });
            }
        }
        // The play button shows only when detail or post has a video address.
        header.findViewById(R.id.img_play).setVisibility(TextUtils.isEmpty(videoUrl()) ? View.GONE : View.VISIBLE);
        bindCounts();
    }

    private String videoUrl() {
        if (detail != null && !TextUtils.isEmpty(detail.video_url)) {
            return detail.video_url;
        }
        return post != null ? post.video_url : null;
    }

    private void bindCounts() {
        // Needs post to be set. Every caller checks this first: bindPost and toggleLike return
        // without a post, and restoreLike redraws only when post is the target.
        int likes = post.like == null ? 0 : post.like.size();
        boolean liked = "1".equals(post.liked);
        ((TextView) header.findViewById(R.id.text_chatlist_zan)).setText(
                getString(liked ? R.string.liked_count : R.string.like_count, likes));
        // The server's reply_count is shown when present, otherwise the number of loaded replies.
        // Example: three replies and no reply_count show 3.
        String count = detail != null && !TextUtils.isEmpty(detail.reply_count) ? detail.reply_count
                : String.valueOf(replies.size());
        ((TextView) header.findViewById(R.id.text_chatlist_reply)).setText(getString(R.string.reply_count_text, count));
        TextView likers = (TextView) header.findViewById(R.id.text_item_zanlist);
        StringBuilder names = new StringBuilder();
        if (post.like != null) {
            for (ClassChatItemDataBean.LikeData like : post.like) {
                if (like != null && !TextUtils.isEmpty(like.nick)) {
                    if (names.length() > 0) {
                        // Names are joined with the ideographic comma, and likers without a nick
                        // are skipped.
                        names.append("、");
                    }
                    names.append(like.nick);
                }
            }
        }
        likers.setText(getString(R.string.chatdetail_liked_by, names));
        // The likers line is hidden when no liker has a nick.
        likers.setVisibility(names.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.text_quick_reply || id == R.id.text_chatlist_reply) {
            // Reply id "0" is used for a reply to the post itself; replies to a reply pass that
            // reply's id instead.
            openReply("0", post != null ? post.nick : "");
        } else if (id == R.id.text_chatlist_zan) {
            toggleLike();
        } else if (id == R.id.img_play) {
            Intent intent = new Intent(this, BabyVideoPlayActivity.class);
            intent.putExtra("pathVideo", videoUrl());
            intent.putExtra("isOnLine", true);
            intent.putExtra("autostart", true);
            if (detail != null) {
                intent.putExtra("bean", detail);
            }
            startActivity(intent);
        } else {
            // Any other view is left to the base class.
            super.onClick(v);
        }
    }

    private void openPicture(String url) {
        // Reached only from pictures built from post.vpics, so both are set here. indexOf gives -1
        // for a url not in the list, and that is raised to 0.
        ArrayList<String> urls = new ArrayList<>(post.vpics);
        Intent intent = new Intent(this, BigImageActivity.class);
        intent.putExtra("pics", urls);
        intent.putExtra("position", Math.max(0, urls.indexOf(url)));
        startActivity(intent);
    }

    private void openReply(String replyId, String nick) {
        Intent intent = new Intent(this, QuickReplyActivity.class);
        intent.putExtra("replyid", replyId);
        intent.putExtra("nick", nick);
        intent.putExtra("checkinid", checkinId());
        intent.putExtra("timelineid", timelineId());
        startActivityForResult(intent, REQUEST_REPLY);
    }

    private void toggleLike() {
        if (post == null) {
            return;
        }
        // like is the new state, the opposite of the current one.
        final boolean like = !"1".equals(post.liked);
        ClassChatItemDataBean.LikeData mine = new ClassChatItemDataBean.LikeData();
        // The user's own entry is built from the stored openid and nick, falling back to name when
        // there is no nick. contains and remove below depend on how LikeData defines equality.
        mine.memberid = SharedPrefs.getString("openid", "");
        mine.nick = SharedPrefs.getString("nick", SharedPrefs.getString("name", ""));
        if (post.like == null) {
            post.like = new ArrayList<>();
        }
        // The bean and its old state are captured so that a late failure restores that same bean,
        // even after a load has replaced post.
        final ClassChatItemDataBean target = post;
        final String oldLiked = post.liked;
        // A copy is kept, because post.like itself is changed below.
        final ArrayList<ClassChatItemDataBean.LikeData> oldLike = new ArrayList<>(post.like);
        post.liked = like ? "1" : "0";
        if (like) {
            if (!post.like.contains(mine)) {
                // Added at the front, so the user's name is listed first among the likers.
                post.like.add(0, mine);
            }
        } else {
            post.like.remove(mine);
        }
        changed = true;
        // The counts update before the server answers.
        bindCounts();
        RequestParams params = new RequestParams();
        params.setUseCache(false);
        params.put("timelineid", timelineId());
        params.put("like", like ? "1" : "0");
        params.put("checkinid", checkinId());
        HttpManager.getInstance().request(R.string.parent_timeline_like, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                BaseBean result = JsonUtil.fromJson(response, BaseBean.class);
                // An answer that is unparsable or unsuccessful undoes the change; a message is
                // shown only when the server gave one.
                if (result == null || !result.isSuccess()) {
                    restoreLike(target, oldLiked, oldLike);
                    if (result != null && !TextUtils.isEmpty(result.errmsg)) {
                        ToastUtil.show(ClassChatDetailActivity.this, result.errmsg);
                    }
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                restoreLike(target, oldLiked, oldLike);
                ToastUtil.show(ClassChatDetailActivity.this, R.string.connect_failuer_toast);
            }
        });
    }

    private void restoreLike(ClassChatItemDataBean target, String oldLiked,
                             ArrayList<ClassChatItemDataBean.LikeData> oldLike) {
        target.liked = oldLiked;
        target.like = oldLike;
        // The header is redrawn only when the rolled-back bean is still the one shown.
        if (post == target) {
            bindCounts();
        }
    }

    private void onReplyClick(final ClassDetailMessageReplyBean reply) {
        // The user's own replies (memberid equal to the stored openid) offer deletion. Anyone
        // else's open a reply to that reply.
        if (TextUtils.equals(SharedPrefs.getString("openid", ""), reply.memberid)) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.chatdetail_delete_reply_confirm)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteReply(reply);
                        }
                    }).show();
        } else {
            openReply(reply.replyid, reply.nick);
        }
    }

    private void deleteReply(final ClassDetailMessageReplyBean reply) {
        RequestParams params = new RequestParams();
        params.setShowLoading(this, true);
        params.put("checkinid", reply.checkinid);
        params.put("replyid", reply.replyid);
        HttpManager.getInstance().request(R.string.parent_reply_delete, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                BaseBean result = JsonUtil.fromJson(response, BaseBean.class);
                if (result != null && result.isSuccess()) {
                    ToastUtil.show(ClassChatDetailActivity.this, R.string.delete_success);
                    changed = true;
                    // Loads again, so the deleted reply and the counts come from the server.
                    loadDetail();
                } else if (result != null && !TextUtils.isEmpty(result.errmsg)) {
                    ToastUtil.show(ClassChatDetailActivity.this, result.errmsg);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request or result code leaves the screen as it is.
        if (requestCode == REQUEST_REPLY && resultCode == 999) {
            changed = true;
            loadDetail();
        }
    }

    @Override
    public void finish() {
        // Nothing is reported when the detail never loaded or nothing changed.
        if (detail != null && changed) {
            if (post != null) {
                // The latest like state lives on post, so it is copied into detail before detail
                // is handed on.
                detail.liked = post.liked;
                detail.like = post.like;
            }
            if (!getIntent().getBooleanExtra("setHideResult", false)) {
                setResult(999, new Intent().putExtra("ClassChatDetailBean", detail));
            }
            // The detail is posted on the bus even when setHideResult suppresses the result.
            EventBus.post(detail);
        }
        super.finish();
    }

    private class ReplyAdapter extends SimpleListActivity.RowAdapter<ClassDetailMessageReplyBean> {
        ReplyAdapter() {
            // The rows are the activity's own replies list, not a copy of it.
            super(replies);
        }

        @Override
        protected String getRowTitle(ClassDetailMessageReplyBean reply) {
            // A reply that quotes another uses the reply-to text with both nicks; all other
            // replies use the plain row text.
            return reply.quote != null && !TextUtils.isEmpty(reply.quote.nick)
                    ? getString(R.string.chatdetail_reply_to, reply.nick, reply.quote.nick, reply.content)
                    : getString(R.string.chatdetail_reply_row, reply.nick, reply.content);
        }

        @Override
        protected String getRowSubtitle(ClassDetailMessageReplyBean reply) {
            return formatTime(reply.createdatetime);
        }
    }
}
