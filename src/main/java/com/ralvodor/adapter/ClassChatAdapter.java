/*
 * Shows a class's posts as groups and their replies as children, building every row in code rather
 * than from a layout. A group row's views are created once in a GroupRow, which is kept in the
 * row's tag and refilled on each bind. A reply is a single text view whose name, quoted name and
 * text are separate clickable spans. The list comes from the caller and is read on each call, so
 * changing it and then calling notifyDataSetChanged both refreshes the rows and reopens every
 * group. Each click goes to the one listener passed in, which tells parts apart by view id and
 * tags.
 */
package com.ralvodor.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.imageloader.ImageLoader;
import com.ralvodor.R;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.sharelibrary.view.RoundedCornerImageView;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.util.DateUtil;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.viewopt.ClassChatItemView;
import com.ralvodor.viewopt.ImageOptGridView;
import com.ralvodor.viewopt.ReplyMediaAdapter;
import com.ralvodor.viewopt.ReplyTextLayout;

import java.util.List;

/**
 * Posts of a class (groups) with their replies (children), for an expandable list whose groups
 * are always open. Every tap goes to the screen's click listener, with what it needs in tags:
 * <ul>
 * <li>the post body (timeline_item, a {@link ClassChatItemView}) carries its ClassChatListBean as
 * object tag, the avatar (imgUserIcon) the ClassChatListBean as tag;</li>
 * <li>like (text_chatlist_zan) and reply (text_chatlist_reply) carry the post's data;</li>
 * <li>a reply's text (text_chatlist2_content) carries the post's data under
 * R.layout.class_chat_list_reply_item, the reply under R.id.text_chatlist2_content and which part
 * was tapped under R.layout.class_chat_list_item: 1 the replier's name, 2 the quoted name, -1 the
 * text.</li>
 * </ul>
 */
public class ClassChatAdapter extends BaseExpandableListAdapter {

    private final Context context;
    private final List<ClassChatListBean> chatList;
    private final String checkinId;
    private final View.OnClickListener listener;
    /**
     * Stays null until setListView is called; until then, changes refresh the rows but open no
     * groups.
     */
    private XExpandableListView listView;

    /**
     * @param roleid    the viewer's role in the class; every role sees the same rows
     * @param checkinId the viewer's check-in in the class: the viewer's own posts show their
     *                  name in the accent colour
     */
    public ClassChatAdapter(Context context, List<ClassChatListBean> chatList, String roleid,
                            String checkinId, View.OnClickListener listener) {
        this.context = context;
        this.chatList = chatList;
        this.checkinId = checkinId;
        this.listener = listener;
    }

    /**
     * The list whose groups are opened after every change.
     */
    public void setListView(XExpandableListView listView) {
        this.listView = listView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (listView != null) {
            // Each group is expanded after the refresh so that newly added posts also show their
            // replies without a tap.
            for (int i = 0; i < getGroupCount(); i++) {
                listView.expandGroup(i);
            }
        }
    }

    @Override
    public int getGroupCount() {
        // A null list is treated as empty rather than failing.
        return chatList == null ? 0 : chatList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A post without data or without a reply list has no children, so getChild is only called
        // for replies that exist.
        ClassChatItemDataBean data = getGroup(groupPosition).data;
        return data == null || data.reply_data == null ? 0 : data.reply_data.size();
    }

    @Override
    public ClassChatListBean getGroup(int groupPosition) {
        return chatList.get(groupPosition);
    }

    @Override
    public ClassChatItemDataBean.ReplyData getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).data.reply_data.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupRow row;
        // A new row builds its whole view tree and keeps its holder in the root's tag; a recycled
        // row gets the holder back from that tag.
        if (convertView == null) {
            row = new GroupRow(context);
            convertView = row.root;
            convertView.setTag(row);
        } else {
            row = (GroupRow) convertView.getTag();
        }
        ClassChatListBean bean = getGroup(groupPosition);
        ClassChatItemDataBean data = bean.data;
        // Both tags are set before the data check, so tapping the body or avatar of a post without
        // data still passes its bean.
        row.body.setObjectTag(bean);
        row.avatar.setTag(bean);
        // Every part is blanked or hidden because the row may be recycled from another post and
        // would otherwise keep that post's content.
        if (data == null) {
            row.avatar.setImageDrawable(null);
            row.name.setText("");
            row.time.setText("");
            row.content.setVisibility(View.GONE);
            row.images.setVisibility(View.GONE);
            row.likeNames.setVisibility(View.GONE);
            row.like.setTag(null);
            row.reply.setTag(null);
            row.like.setVisibility(View.GONE);
            row.reply.setVisibility(View.GONE);
            return convertView;
        }
        ImageLoader.displayImage(context, data.photo, row.avatar);
        row.name.setText(data.nick);
        // The colour is set in both cases so that a recycled row does not keep the accent; an
        // empty checkinId never matches.
        row.name.setTextColor(!TextUtils.isEmpty(checkinId) && checkinId.equals(data.checkinid) ? 0xFFFF8A00 : 0xFF333333);
        // The stored time is in seconds, so "1500" becomes 1,500,000 ms; a result of 0 leaves the
        // time blank.
        long millis = ParseUtil.toLong(bean.createdatetime) * 1000L;
        row.time.setText(millis == 0 ? "" : DateUtil.formatTime(millis));
        // fcontent is shown when it is non-empty, and content otherwise.
        String text = TextUtils.isEmpty(data.fcontent) ? data.content : data.fcontent;
        ExpressionUtil.getInstance(context).setText(row.content, text);
        row.content.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);

        boolean hasVideo = !TextUtils.isEmpty(data.video_url);
        boolean hasPictures = data.vpics != null && !data.vpics.isEmpty();
        // When a post has both a video and pictures, only the video is shown, because TYPE_VIDEO
        // is chosen first.
        if (hasVideo || hasPictures) {
            row.images.setVisibility(View.VISIBLE);
            row.images.setAdapter(new ReplyMediaAdapter(context, null, data, null,
                    hasVideo ? ReplyMediaAdapter.TYPE_VIDEO : ReplyMediaAdapter.TYPE_IMAGES));
        } else {
            row.images.setVisibility(View.GONE);
        }

        // Only the string "1" counts as liked; null or any other value shows the normal icon.
        boolean liked = "1".equals(data.liked);
        int likes = data.like == null ? 0 : data.like.size();
        row.like.setIconStyle(liked ? R.drawable.icon_like_pressed : R.drawable.icon_like_nomal, 0xFF666666);
        // With likes the count is shown, and with none the plain like label.
        row.like.setText(likes > 0 ? ParseUtil.formatCount(likes) : context.getString(R.string.zan));
        row.like.setTag(data);
        row.reply.setTag(data);
        row.like.setVisibility(View.VISIBLE);
        row.reply.setVisibility(View.VISIBLE);
        if (likes > 0) {
            StringBuilder names = new StringBuilder();
            // Null entries are skipped, and the ", " separator is added only after a name has been
            // written, so likes from "Ann" and "Bob" give the prefix followed by "Ann, Bob".
            for (ClassChatItemDataBean.LikeData like : data.like) {
                if (like == null) {
                    continue;
                }
                names.append(names.length() == 0 ? "" : ", ").append(like.nick);
            }
            row.likeNames.setText("\u2665 " + names);
            row.likeNames.setVisibility(View.VISIBLE);
        } else {
            row.likeNames.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        TextViewConsume text;
        // Only a TextViewConsume is reused, because every reply row is built by newReplyView.
        if (convertView instanceof TextViewConsume) {
            text = (TextViewConsume) convertView;
        } else {
            text = newReplyView(context);
        }
        ClassChatItemDataBean data = getGroup(groupPosition).data;
        ClassChatItemDataBean.ReplyData reply = getChild(groupPosition, childPosition);
        // Both tags are rewritten on each bind because the same view is reused for other replies.
        text.setTag(R.layout.class_chat_list_reply_item, data);
        text.setTag(R.id.text_chatlist2_content, reply);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        // With nick "Ann", quotename "Bob" and content "hi", this builds "Ann", the separator,
        // "Bob", ": " and "hi", with span types 1, 2 and -1. An empty nick adds nothing, so the
        // text starts at the separator or at ": ".
        appendPart(builder, reply.nick, text, 1);
        if (!TextUtils.isEmpty(reply.quotename)) {
            builder.append(" \u56de\u590d ");
            appendPart(builder, reply.quotename, text, 2);
        }
        builder.append(": ");
        // The start index is taken after ": " so that the -1 span covers only the reply text and
        // not the punctuation.
        int start = builder.length();
        builder.append(ExpressionUtil.getInstance(context).parseExpression(text, reply.content));
        builder.setSpan(newPartSpan(text, -1), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setText(builder);
        return text;
    }

    private void appendPart(SpannableStringBuilder builder, String part, TextView view, int type) {
        // Empty parts add neither text nor a span, so that part is not clickable.
        if (TextUtils.isEmpty(part)) {
            return;
        }
        int start = builder.length();
        builder.append(part);
        builder.setSpan(newPartSpan(view, type), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Each span records its part type in the shared view's tag before passing the click on, so the
     * listener can read which part was tapped from the view alone.
     */
    private LinkSpan newPartSpan(final TextView view, final int type) {
        return new LinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped part is written just before the click goes on, since all parts share
                // the one view.
                view.setTag(R.layout.class_chat_list_item, type);
                // Without a listener the tag is still written, but nothing handles the click.
                if (listener != null) {
                    listener.onClick(view);
                }
            }
        }, type);
    }

    /**
     * With a density of 2, padding becomes 24 px, giving a 120 px left indent and 8 px top and
     * bottom. This matches the like-names strip, so replies line up under it.
     */
    private static TextViewConsume newReplyView(Context context) {
        TextViewConsume text = new TextViewConsume(context);
        text.setId(R.id.text_chatlist2_content);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        text.setPadding(padding * 5, padding / 3, padding, padding / 3);
        text.setBackgroundColor(0xFFF8F8F8);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        text.setTextColor(0xFF333333);
        // Without this movement method, the spans would not receive taps.
        text.setMovementMethod(TextViewConsume.LocalLinkMovementMethod.getInstance());
        // AbsListView layout params are used because this view is itself the list row.
        text.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return text;
    }

    /**
     * Every view that the listener handles gets its own id, so one shared listener can tell body,
     * avatar, like and reply taps apart.
     */
    private class GroupRow {
        final LinearLayout root;
        final ClassChatItemView body;
        final ImageView avatar;
        final TextView name;
        final TextView time;
        final TextViewConsume content;
        final ImageOptGridView images;
        final ReplyTextLayout like;
        final ReplyTextLayout reply;
        final TextView likeNames;

        GroupRow(Context context) {
            // Sizes are written in dp and converted through density, so 12 dp becomes 36 px at a
            // density of 3.
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (12 * density);
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setBackgroundColor(0xFFFFFFFF);
            root.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            body = new ClassChatItemView(context);
            body.setId(R.id.timeline_item);
            body.setOrientation(LinearLayout.VERTICAL);
            body.setPadding(padding, padding, padding, padding / 2);
            // Body, avatar, like and reply all click through to the same listener given to the
            // adapter.
            body.setOnClickListener(listener);
            root.addView(body);

            LinearLayout header = new LinearLayout(context);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            avatar = new RoundedCornerImageView(context);
            avatar.setId(R.id.imgUserIcon);
            avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
            avatar.setOnClickListener(listener);
            int avatarSize = (int) (40 * density);
            header.addView(avatar, new LinearLayout.LayoutParams(avatarSize, avatarSize));
            LinearLayout names = new LinearLayout(context);
            names.setOrientation(LinearLayout.VERTICAL);
            names.setPadding(padding, 0, 0, 0);
            name = newText(context, 15, 0xFF333333);
            name.setId(R.id.textUserName);
            names.addView(name);
            time = newText(context, 12, 0xFF999999);
            time.setId(R.id.text_time);
            names.addView(time);
            header.addView(names);
            body.addView(header);

            content = new TextViewConsume(context);
            content.setId(R.id.textContent);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            content.setTextColor(0xFF333333);
            content.setPadding(0, padding / 2, 0, padding / 2);
            body.addView(content);

            images = new ImageOptGridView(context);
            images.setId(R.id.chatlist_images);
            body.addView(images, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setGravity(Gravity.RIGHT);
            buttons.setPadding(padding, 0, padding, padding / 2);
            like = new ReplyTextLayout(context);
            like.setId(R.id.text_chatlist_zan);
            // These are only the starting icon and label; each bind replaces them through
            // setIconStyle and setText.
            like.setContent(R.drawable.icon_like_nomal, R.string.zan);
            like.setOnClickListener(listener);
            like.setPadding(padding, padding / 2, padding, padding / 2);
            buttons.addView(like);
            reply = new ReplyTextLayout(context);
            reply.setId(R.id.text_chatlist_reply);
            reply.setContent(R.drawable.icon_reply_normal, R.string.reply);
            reply.setOnClickListener(listener);
            reply.setPadding(padding, padding / 2, padding, padding / 2);
            buttons.addView(reply);
            root.addView(buttons);

            // The like-names strip sits outside the body, so tapping it does not trigger the
            // body's listener.
            likeNames = newText(context, 13, 0xFF666666);
            likeNames.setBackgroundColor(0xFFF8F8F8);
            likeNames.setPadding(padding * 5, padding / 3, padding, padding / 3);
            root.addView(likeNames);
        }

        /**
         * Plain text views differ only in size and colour, so this helper sets just those two.
         */
        private TextView newText(Context context, int sizeSp, int color) {
            TextView text = new TextView(context);
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
            text.setTextColor(color);
            return text;
        }
    }
}
