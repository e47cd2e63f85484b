/*
 * Renders a class-life timeline in an expandable list. Each group row is one post (ClassLifeBean)
 * drawn by GroupViewHolder. Its children are either a like-list row followed by replies, or, for
 * habit-task posts, rows of member heads packed seven to a row. getGroupView calls
 * GroupViewHolder.bind, which runs bindHeader, then bindTimelineContent (which calls bindMedia and
 * bindLikeButton), then bindInsurance. Clicks on both row kinds come back through onClick,
 * ReplyViewHolder.onClick and the name spans, and are forwarded to ClassLifeActionListener, or
 * open habit detail, user pages, quick reply or a delete request. One spring, two dialogs and the
 * clickedContent field are shared by every row.
 */
package com.ralvodor.v3.classlife;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.QuickReplyActivity;
import com.ralvodor.adapter.BaseListAdapter;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.bean.InsuranceBean;
import com.ralvodor.drawable.RoundDrawable;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.module.classlife.ClassChatItemHolder;
import com.ralvodor.module.classlife.ClassReplyHolder;
import com.ralvodor.module.habit.activity.HabitInfoDetailActivity;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DateUtil;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.ImageOptionsFactory;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LinkClickCallback;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.view.TextFont;
import com.ralvodor.view.TextFontRound;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.TypefaceInSpan;
import com.ralvodor.view.dialog.ActionListDialog;
import com.ralvodor.view.feature.TimelineLinkContent;
import com.ralvodor.viewopt.ClassChatHabitView;
import com.ralvodor.viewopt.ClassChatItemView;
import com.ralvodor.viewopt.ImageHabitHeadGridView;
import com.ralvodor.viewopt.ImageOptGridView;
import com.ralvodor.viewopt.ReplyMediaAdapter;
import com.ralvodor.viewopt.ReplyTextLayout;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;
import com.imageloader.DisplayConfig;
import com.imageloader.ImageLoader;
import com.imageloader.ImageLoader2;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import com.ralvodor.adapter.BaseViewHolder;
import base.app.util.SharedPrefs;

/**
 * The adapter is itself the click listener for every group-row view registered in getGroupView and
 * for each habit child container registered in getChildView. It tells these views apart by view id
 * in onClick.
 */
public class ClassLifeAdapter extends BaseListAdapter<ClassLifeBean> implements View.OnClickListener {
    /**
     * Loaded lazily by buildImageSpan on first use; the intrinsic width and height are cached in
     * the two fields below for the aspect-ratio calculation.
     */
    Drawable dotDrawable;
    int imageWidth;
    int imageHeight;
    /**
     * Set in the constructor when the SDK level is at least 11. It chooses between the spring
     * scale animation (setScaleX/setScaleY need API 11) and the XML scale animation in
     * animateLike.
     */
    private boolean useAnimation = false;
    private Context context;
    private ClassLifeActionListener actionListener;
    /**
     * One spring system, listener and spring serve every row. animateLike retargets scaleListener
     * to the like icon being animated, so two overlapping animations would both drive only the
     * last icon set.
     */
    private BaseSpringSystem springSystem;
    private ScaleSpringListener scaleListener;
    private Spring spring;
    private LayoutInflater inflater;
    /**
     * The type colors below are resolved once in the constructor so that binding rows does not
     * look them up again.
     */
    private int noticeColor;
    private int caipuColor;
    private int kechengColor;
    private int replyLikeColor;
    private int nameColor;
    private ImageLoader2 imageLoader;
    private DisplayConfig avatarOptions;
    private DisplayConfig imageOptions;
    /**
     * Assigned through setListView; notifyDataSetChanged expands groups only when this is
     * non-null.
     */
    private XExpandableListView listView;
    private ExpressionUtil expressionUtil;

    private Typeface typeface;

    /**
     * Does all per-adapter setup once: it resolves colors, the icon typeface and the image display
     * options, and creates the spring with its listener attached. Rows reuse all of these.
     */
    public ClassLifeAdapter(Context context, ClassLifeActionListener actionListener) {
        super();
        this.context = context;
        this.actionListener = actionListener;
        inflater = LayoutInflater.from(context);
        typeface = TextFont.IconFontHelper.getTypeface(context);
        noticeColor = ContextCompat.getColor(context, R.color.classitem_type_tongzhi);
        caipuColor = ContextCompat.getColor(context, R.color.classitem_type_caipu);
        kechengColor = ContextCompat.getColor(context, R.color.classitem_type_kecheng);
        replyLikeColor = ContextCompat.getColor(context, R.color.text_reply_like);
        nameColor = ContextCompat.getColor(context, R.color.text_item_name2);
        imageLoader = ImageLoader2.getInstance();
        avatarOptions = ImageOptionsFactory.getAvatarOptions();
        imageOptions = ImageOptionsFactory.getImageOptions();
        expressionUtil = ExpressionUtil.getInstance(context);
        springSystem = SpringSystem.create();
        scaleListener = new ScaleSpringListener();
        spring = springSystem.createSpring();
        spring.addListener(scaleListener);

        // Below API 11 useAnimation stays false, so animateLike falls back to the XML animation.
        if (ConfigUtil.getSdkVersion() >= 11) {
            useAnimation = true;
        }
    }

    /**
     * Call this before data is loaded; notifyDataSetChanged only re-expands groups once the list
     * view is known.
     */
    public void setListView(XExpandableListView listView) {
        this.listView = listView;
    }


    /**
     * 绑定模板信息
     * @param viewHolder
     * @param classChatItem
     * @param position
     */
    private void bindTimelineContent(final GroupViewHolder viewHolder, final ClassLifeBean bean,
                                     final ClassChatItemDataBean classChatItem, int position) {
        Context context = viewHolder.getContext();

        // The classNameView slot is reused to show the formatted view count of the post.
        String viewnum = context.getString(R.string.classchat_viewednum, classChatItem.viewcount);
        viewHolder.classNameView.setText(viewnum);

        // createdatetime is a string of seconds and is converted to milliseconds, e.g. "60"
        // becomes 60000. A null or non-numeric value makes Long.valueOf throw.
        viewHolder.timeView.setText(DateUtil.formatTime(Long
                .valueOf(bean.chatListBean.createdatetime) * 1000L));
        // There are three content modes. A link card uses the first picture and the first link
        // (empty strings when the lists are empty). Plain timeline text is used when fcontent is
        // empty. Otherwise feature content is built from fcontent plus the link metadata.
        if (classChatItem.useLinkContent()) {
            String firstImage = "";
            String url = "";
            if (!FastClickUtil.isEmpty(classChatItem.vpics)) {
                firstImage = classChatItem.vpics.get(0);
            }
            if (!FastClickUtil.isEmpty(classChatItem.links)) {
                url = classChatItem.links.get(0);
            }
            viewHolder.contentView.showLink(firstImage, url, classChatItem.content);
            viewHolder.contentView.setLinkClickCallback(new LinkClickCallback(context, classChatItem));
        } else if (TextUtils.isEmpty(classChatItem.fcontent)) {
            viewHolder.contentView.setTimelineContent(classChatItem.content);
        } else {
            ExpressionUtil.LinkBean param = new ExpressionUtil.LinkBean(classChatItem.links);
            param.ilinks = classChatItem.ilinks;
            param.ititle = classChatItem.ititle;
            param.ficon = classChatItem.ficon;
            param.ftitle = classChatItem.ftitle;
            viewHolder.contentView.setFeatureContent(classChatItem.fcontent, param);
        }
        // Habit-task posts hide the image grid and skip media and like binding. bindHeader has
        // already hidden their like and reply buttons.
        if (classChatItem.ext != null && classChatItem.ext.task != null) {

            LogUtil.debug("habit", "classbean joins ---" + classChatItem.ext.task.joins, new Object[]{});
            viewHolder.imagesGrid.setVisibility(View.GONE);
        } else {
            bindMedia(viewHolder, bean, classChatItem);
            bindLikeButton(viewHolder, classChatItem);
            // The item stored here is read back by onClick for the reply button and passed to
            // onReplyClick.
            viewHolder.replyLayout.setTag(R.id.text_chatlist_reply, classChatItem);
        }

    }

    /**
     * 绑定图片，视频播放标识
     * @param viewHolder
     * @param bean
     * @param classChatItem
     */
    private void bindMedia(final GroupViewHolder viewHolder,
                           final ClassLifeBean bean, final ClassChatItemDataBean classChatItem) {
        // The grid is shown only for non-link posts that have a non-null picture list or video
        // URL. An empty but non-null picture list still shows the grid.
        if (classChatItem != null && !classChatItem.useLinkContent()
                && (classChatItem.vpics != null || classChatItem.video_url != null)) {
            viewHolder.imagesGrid.setVisibility(View.VISIBLE);
            boolean isVideo = false;
            // For a video with cover pictures, playView2 is shown; for a video without pictures,
            // playView is shown. Non-video posts hide both.
            if (!TextUtils.isEmpty(classChatItem.video_url)) {
                isVideo = true;
                if (classChatItem.vpics != null && !classChatItem.vpics.isEmpty()) {
                    viewHolder.playView2.setVisibility(View.VISIBLE);
                    viewHolder.playView.setVisibility(View.GONE);
                } else {
                    viewHolder.playView.setVisibility(View.VISIBLE);
                    viewHolder.playView2.setVisibility(View.GONE);
                }
            } else {
                viewHolder.playView.setVisibility(View.GONE);
                viewHolder.playView2.setVisibility(View.GONE);
            }

            // The last argument sets the media mode: 1 for a video post, 0 for pictures only.
            ReplyMediaAdapter adapter = new ReplyMediaAdapter(context, actionListener,
                    classChatItem, bean, isVideo ? 1 : 0);
            viewHolder.imagesGrid.setAdapter(adapter);
        } else {
            viewHolder.imagesGrid.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定父部信息
     * @param viewHolder
     * @param classchatItem
     */
    private void bindHeader(GroupViewHolder viewHolder, boolean isFeedItem, ClassChatItemDataBean classchatItem, int position) {
        // There are three layouts: a habit-task post, a feed (ad) item, and a normal post. Each
        // branch sets the visibility of every view it uses, so that recycled rows do not keep
        // another layout's state.
        viewHolder.nameView.setText(classchatItem.nick);
        viewHolder.timeView.setVisibility(View.VISIBLE);

        // Habit-task branch: the like, reply and ad controls are hidden and the habit card is
        // shown with the task title, image and avatar.
        if (classchatItem.ext != null && classchatItem.ext.task != null) {
            //每日之星
            viewHolder.replyLayout.setVisibility(View.GONE);
            viewHolder.likeLayout.setVisibility(View.GONE);
            viewHolder.closeAdView.setVisibility(View.GONE);
            viewHolder.adTagView.setVisibility(View.GONE);

            viewHolder.habitTitleView.setText(classchatItem.ext.task.title);

            viewHolder.iconFontView.setVisibility(View.GONE);
            viewHolder.avatarView.setVisibility(View.VISIBLE);
            viewHolder.playView.setVisibility(View.GONE);
            viewHolder.playView2.setVisibility(View.GONE);

            viewHolder.habitItemView.setVisibility(View.VISIBLE);
            // The habit footer shows only when nobody has joined. getChildrenCount then returns 0
            // (0 % 7 == 0, and 0 / 7 == 0), so no child row exists to draw the bottom.
            if (classchatItem.ext.task.joins == null || classchatItem.ext.task.joins.size() == 0) {
                viewHolder.habitBottomView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.habitBottomView.setVisibility(View.GONE);
            }

            // The container's background is cast to GradientDrawable and recolored in place. An
            // empty color skips this, leaving whatever color the recycled drawable last had.
            if (!TextUtils.isEmpty(classchatItem.ext.task.color)) {
                GradientDrawable backgroundDraw = ((GradientDrawable) viewHolder.habitContainer.getBackground());
                backgroundDraw.setColor(Color.parseColor("" + classchatItem.ext.task.color));
            }
            loadDefaultImage(classchatItem.ext.task.image_url, viewHolder.habitIconView);
            loadImageWithOptions(classchatItem.photo, viewHolder.avatarView, avatarOptions);

            LogUtil.debug("taskimage", "------>" + classchatItem.ext.task.image_url + "----color-->" + classchatItem.ext.task.color, new Object[]{});
        } else {
            // Feed item branch: the row shows the close button and ad tag and hides replies,
            // likes, time and view count.
            if (isFeedItem) {
                LogUtil.debug("feeditem", "isFeedItem==>" + isFeedItem, new Object[]{});

                viewHolder.habitItemView.setVisibility(View.GONE);
                viewHolder.closeAdView.setVisibility(View.VISIBLE);
                viewHolder.adTagView.setVisibility(View.VISIBLE);

                viewHolder.replyLayout.setVisibility(View.GONE);
                viewHolder.likeLayout.setVisibility(View.GONE);
                viewHolder.timeView.setVisibility(View.GONE);
                viewHolder.classNameView.setVisibility(View.GONE);
                viewHolder.iconFontView.setVisibility(View.GONE);
                viewHolder.avatarView.setVisibility(View.VISIBLE);

                loadImageWithOptions(classchatItem.photo, viewHolder.avatarView, avatarOptions);
            } else {
                viewHolder.habitItemView.setVisibility(View.GONE);

                viewHolder.replyLayout.setVisibility(View.VISIBLE);
                viewHolder.likeLayout.setVisibility(View.VISIBLE);
                viewHolder.adTagView.setVisibility(View.GONE);
                viewHolder.closeAdView.setVisibility(View.GONE);
                viewHolder.timeView.setVisibility(View.VISIBLE);
                viewHolder.classNameView.setVisibility(View.VISIBLE);

                // Special-icon posts swap the avatar for an icon-font badge. Styles "2", "4" and
                // "3" each set their own title string, background color and glyph, and style "4"
                // uses text size 22 instead of 18. Any other style keeps the nick set above and
                // the badge state of the recycled view.
                if (classchatItem.useSpecialIcon()) {
                    viewHolder.iconFontView.setVisibility(View.VISIBLE);
                    viewHolder.avatarView.setVisibility(View.GONE);
                    viewHolder.iconFontView.setTextSize(18);

                    if ("2".equals(classchatItem.style)) {
                        viewHolder.nameView.setText(R.string.pop_tongzhi);
                        viewHolder.iconFontView.setBackgroundColor(noticeColor);
                        viewHolder.iconFontView.setText(":");
                    } else if ("4".equals(classchatItem.style)) {
                        viewHolder.nameView.setText(R.string.pop_caipu);
                        viewHolder.iconFontView.setTextSize(22);
                        viewHolder.iconFontView.setBackgroundColor(caipuColor);
                        viewHolder.iconFontView.setText("<");
                    } else if ("3".equals(classchatItem.style)) {
                        viewHolder.nameView.setText(R.string.pop_kecheng);
                        viewHolder.iconFontView.setBackgroundColor(kechengColor);
                        viewHolder.iconFontView.setText(";");
                    }
                } else {
                    viewHolder.iconFontView.setVisibility(View.GONE);
                    viewHolder.avatarView.setVisibility(View.VISIBLE);
                    viewHolder.nameView.setText(classchatItem.nick);
                    loadImageWithOptions(classchatItem.photo, viewHolder.avatarView, avatarOptions);
                }

                // The bottom bar is shown here only when there are neither replies nor likes.
                // Otherwise the last child row shows its own bottom layout in getChildView.
                boolean hasReply = classchatItem.reply_data != null
                        && !classchatItem.reply_data.isEmpty();
                boolean hasLike = classchatItem.like != null
                        && !classchatItem.like.isEmpty();
                if ((!hasReply && !hasLike) || isFeedItem) {
                    viewHolder.bottomLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.bottomLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 绑定分割线
     * @param replyHolder
     * @param bean
     */
    private void bindReplyDivider(ReplyViewHolder replyHolder, ClassChatItemDataBean bean) {
        // Whether or not replies exist, the like list ends up visible exactly when the like list
        // is non-empty.
        boolean hasReply = bean.reply_data != null && !bean.reply_data.isEmpty();
        boolean hasLike = bean.like != null && !bean.like.isEmpty();
        replyHolder.likeListView.setVisibility(View.GONE);
        if (hasReply) {
            if (hasLike) {
                replyHolder.likeListView.setVisibility(View.VISIBLE);
            }
        } else {
            if (hasLike) {
                replyHolder.likeListView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 绑定赞按钮信息
     * @param viewHolder
     * @param bean
     */
    private void bindLikeButton(GroupViewHolder viewHolder, final ClassChatItemDataBean bean) {
        // A null bean or like list returns early and leaves the recycled button state untouched.
        if (bean == null || bean.like == null) {
            return;
        }
        int num = bean.like.size();
        viewHolder.likeLayout.setIconText(R.drawable.icon_like_nomal);
        boolean clickLiked = bean.clickLiked;
        // For a post the user has liked, the count text is written only when neither clickLiked
        // nor server_liked is set, e.g. 3 likes shows ParseUtil.formatCount(3). When clickLiked is
        // set the flag is cleared and the text is left alone, so the count-up run by animateLike
        // is not overwritten by this rebind.
        if ("1".equals(bean.liked)) {
            if (!clickLiked) {
                if (!bean.server_liked) {
                    // 本次数据并非新点的赞
                    viewHolder.likeLayout.setText(ParseUtil.formatCount(num));
                }
            } else {
                bean.clickLiked = false;
            }
            viewHolder.likeLayout.setIconStyle(R.drawable.icon_like_pressed, nameColor);
        } else {
            viewHolder.likeLayout.setText(context.getString(R.string.zan));
            viewHolder.likeLayout.setIconStyle(R.drawable.icon_like_nomal, nameColor);
        }
    }

    /**
     * 绑定赞列表信息
     * @param replyHolder
     * @param bean
     */
    private void bindLikeList(ReplyViewHolder replyHolder, final ClassChatItemDataBean bean) {
        // Builds the prefix "S " followed by comma-separated nicks, skipping null entries. For
        // example, nicks A and B give "S A, B". The first nick is detected by the builder still
        // having the prefix length, so an empty first nick makes the next one follow without a
        // separator.
        if (bean.like == null) {
            return;
        }
        int num = bean.like.size();
        StringBuilder sb = new StringBuilder("S").append(" ");
        for (int i = 0; i < num; i++) {
            ClassChatItemDataBean.LikeData data = bean.like.get(i);
            if (data == null) {
                continue;
            }
            if (sb.length() == "S ".length()) {
                sb.append(data.nick);
            } else {
                sb.append(", ").append(data.nick);
            }

        }
        SpannableStringBuilder spannable = new SpannableStringBuilder(sb);
        // Only the leading character gets the icon typeface span, colored with the nine6 color
        // resource.
        int indexEnd = "S".length();
        TypefaceInSpan typefaceSpan = new TypefaceInSpan(typeface);
        typefaceSpan.setColor(ContextCompat.getColor(context, R.color.nine6));
        spannable.setSpan(typefaceSpan, 0, indexEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        replyHolder.likeListView.setText(spannable);
    }

    /**
     * 加载图片
     * @param url
     * @param imageView
     * @param options
     */
    private void loadImageWithOptions(String url, ImageView imageView, DisplayConfig options) {
        imageLoader.displayImage(url, imageView, options);
    }

    /**
     * Same as loadImageWithOptions, but always uses the general image options rather than the
     * avatar options.
     */
    private void loadDefaultImage(String url, ImageView imageView) {
        imageLoader.displayImage(url, imageView, imageOptions);
    }

    @Override
    public void onClick(View view) {
        if (actionListener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.imgUserIcon:
                ClassLifeBean chatbean = (ClassLifeBean) view.getTag();
                // Posts whose checkinid is "2" (the value that selects the daily-star branches
                // below) ignore avatar taps.
                if (!chatbean.chatListBean.data.checkinid.equals("2")) {
                    actionListener.onAvatarClick(context, chatbean);
                }
                break;
            case R.id.text_chatlist_zan:
                // The holder stored under the like button's id is passed along so the listener can
                // call animateLike on it.
                actionListener.onLikeClick(context, (GroupViewHolder) view.getTag(R.id.text_chatlist_zan),
                        (ClassLifeBean) view.getTag());
                break;
            case R.id.text_chatlist_reply:
                // The group position was stored on the reply button under the tv_close_ad key in
                // bind.
                int position = (int) view.getTag(R.id.tv_close_ad);
                actionListener.onReplyClick(context, (ClassChatItemDataBean) view
                        .getTag(R.id.text_chatlist_reply), (ClassLifeBean) view.getTag(), position);
                break;

            case R.id.tv_close_ad:
                actionListener.onCloseAd(context, (ClassLifeBean) view.getTag());
                break;

            case R.id.timeline_item:
                // For a habit-task post this opens HabitInfoDetailActivity. For an ordinary post,
                // either ext.task is null and the else branch runs onItemClick, or ext is null and
                // the resulting exception is caught and also ends in onItemClick.
                ClassLifeBean bean = (ClassLifeBean) ((ClassChatItemView) view).getObjectTag();

                try {
                    if (bean.chatListBean.data.ext.task != null) {
                        //查看习惯详情的点击
                        Intent intent = new Intent(context, HabitInfoDetailActivity.class);
                        intent.putExtra("HABIT_TASKID", bean.chatListBean.data.ext.task.taskid);
                        intent.putExtra("checkinid", bean.getUserCheckinId());
                        intent.putExtra("HABIT_TEMPLATEID", bean.chatListBean.data.ext.task.templateid);
                        intent.putExtra("babyid", bean.user.babyId);
                        intent.putExtra("BABY_NAME", bean.user.babyName);
                        intent.putExtra("classname", bean.user.classname);
                        intent.putExtra("kindergartennametemp", bean.user.kindergartenname);
                        // The CATEGORY extra and the tracked event below are both chosen by
                        // whether checkinid is "2".
                        if (bean.chatListBean.data.checkinid.equals("2")) {
                            intent.putExtra("CATEGORY", getStringRes(R.string.event_daily_star_done));
                        } else {
                            intent.putExtra("CATEGORY", getStringRes(R.string.event_task_star_done));
                        }

                        context.startActivity(intent);
                        LogUtil.debug("startHabit", "==bean.data.ext.task.taskid=>" + bean.chatListBean.data.ext.task.taskid + "bean.data.ext.task.templateid===>" + bean.chatListBean.data.ext.task.templateid, new Object[]{});

                        if (bean.chatListBean.data.checkinid.equals("2")) {
                            //每日之星统计
                            EventTracker2.init();
                            EventTracker2.trackEvent(context, context.getString(R.string.event_daily));
                        } else {
                            //习惯统计
                            EventTracker2.init();
                            EventTracker2.trackEvent(context, context.getString(R.string.event_task));
                        }
                    } else {
                        onItemClick((ClassChatItemView) view);
                    }

                } catch (Throwable throwable) {
                    onItemClick((ClassChatItemView) view);
                }
                break;
            case R.id.classlife_child_view:
                // The group position was stored on the child container in getChildView. This path
                // repeats the habit-detail launch, but an exception here is swallowed with no
                // fallback.
                int groupPosition = (int) view.getTag(R.id.classlife_habit_childview);
                ClassLifeBean classLifeBean = (ClassLifeBean) getGroup(groupPosition);
                try {
                    if (classLifeBean.chatListBean.data.ext.task != null) {
                        //查看习惯详情的点击
                        Intent intent = new Intent(context, HabitInfoDetailActivity.class);
                        intent.putExtra("HABIT_TASKID", classLifeBean.chatListBean.data.ext.task.taskid);
                        intent.putExtra("checkinid", classLifeBean.getUserCheckinId());
                        intent.putExtra("HABIT_TEMPLATEID", classLifeBean.chatListBean.data.ext.task.templateid);
                        intent.putExtra("babyid", classLifeBean.user.babyId);
                        intent.putExtra("BABY_NAME", classLifeBean.user.babyName);
                        intent.putExtra("classname", classLifeBean.user.classname);
                        intent.putExtra("kindergartennametemp", classLifeBean.user.kindergartenname);
                        if (classLifeBean.chatListBean.data.checkinid.equals("2")) {
                            intent.putExtra("CATEGORY", getStringRes(R.string.event_daily_star_done));
                        } else {
                            intent.putExtra("CATEGORY", getStringRes(R.string.event_task_star_done));
                        }
                        context.startActivity(intent);
                        LogUtil.debug("startHabit", "classLifeBean.chatListBean.data.checkinid" + classLifeBean.chatListBean.data.checkinid + "==bean.data.ext.task.taskid=>" + classLifeBean.chatListBean.data.ext.task.taskid + "bean.data.ext.task.templateid===>" + classLifeBean.chatListBean.data.ext.task.templateid, new Object[]{});

                        if (classLifeBean.chatListBean.data.checkinid.equals("2")) {
                            //每日之星统计
                            EventTracker2.init();
                            EventTracker2.trackEvent(context, context.getString(R.string.event_daily));
                        } else {
                            //习惯统计
                            EventTracker2.init();
                            EventTracker2.trackEvent(context, context.getString(R.string.event_task));
                        }

                    }
                } catch (Throwable throwable) {

                }
                break;
            default:
                break;
        }
    }

    /**
     * Feed items go to onFeedItemClick and everything else to onItemClick, which may receive a
     * null bean. onClick has already returned early when actionListener is null.
     */
    private void onItemClick(ClassChatItemView itemView) {
        ClassLifeBean lifeBean = (ClassLifeBean) itemView.getObjectTag();
        LogUtil.error("点击item" + (lifeBean != null ? lifeBean.chatListBean : ""));

        if (lifeBean != null && lifeBean.isFeedItem()) {
            actionListener.onFeedItemClick(context, lifeBean);
        } else {
            actionListener.onItemClick(context, lifeBean);
        }
    }

    @Override
    public int getGroupCount() {

        return getDataCount();
    }

    /**
     * For an ordinary post, the count is the number of replies plus one leading like row when
     * likes exist, e.g. 2 likes and 3 replies give 4 rows. For a habit-task post, joins are packed
     * seven per row, rounding up: 15 joins give 2 + 1 = 3 rows, 14 give 2. Any null in the chain,
     * including a null like or reply list, yields 0.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        int count = 0;
        try {
            if (((ClassLifeBean) getDataItem(groupPosition)).chatListBean.data.ext == null
                    || ((ClassLifeBean) getDataItem(groupPosition)).chatListBean.data.ext.task == null) {
                count = ((ClassLifeBean) getDataItem(groupPosition)).chatListBean.data.like.isEmpty() ? ((ClassLifeBean) getDataItem(groupPosition)).chatListBean.data.reply_data
                        .size() : ((ClassLifeBean) getDataItem(groupPosition)).chatListBean.data.reply_data
                        .size() + 1;
            } else {
                count = ((ClassLifeBean) getDataItem(groupPosition)).chatListBean.data.ext.task.joins.size() % 7 == 0 ? ((ClassLifeBean) getDataItem(groupPosition)).chatListBean.data.ext.task.joins.size() / 7 : ((ClassLifeBean) getDataItem(groupPosition)).chatListBean.data.ext.task.joins.size() / 7 + 1;
            }
        } catch (Exception e) {

        }
        return count;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getDataItem(groupPosition);
    }

    /**
     * When the like list is non-empty, child 0 is the like list itself and child n is reply n-1;
     * otherwise child n is reply n. Any failure returns null.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object rb = null;
        try {
            ClassLifeBean clb = (ClassLifeBean) getDataItem(groupPosition);
            rb = clb.chatListBean.data.like.isEmpty() ? clb.chatListBean.data.reply_data
                    .get(childPosition) : childPosition == 0 ? clb.chatListBean.data.like : clb.chatListBean.data.reply_data
                    .get(childPosition - 1);
        } catch (Exception ex) {
        }
        return rb;
    }

    @Override
    public View getGroupView(int groupPosition, boolean arg1, View convertView, ViewGroup parent) {
        GroupViewHolder groupHolder;
        // Listeners are attached only when the view is inflated. Recycled views keep them, and
        // bind refreshes the tags those listeners read.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mvp_activity_classlife_item, parent, false);
            groupHolder = new GroupViewHolder(convertView);
            convertView.setTag(groupHolder);

            groupHolder.timelineItem.setOnClickListener(this);
            groupHolder.avatarView.setOnClickListener(this);
            groupHolder.likeLayout.setOnClickListener(this);
            groupHolder.replyLayout.setOnClickListener(this);
            groupHolder.closeAdView.setOnClickListener(this);
        } else {
            groupHolder = (GroupViewHolder) convertView.getTag();
        }

        groupHolder.bind(groupPosition);

        return convertView;
    }

    /**
     * Each child row is either a slice of the habit head grid, the like-list row, or one reply
     * built from name spans plus parsed expression content.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView,
                             ViewGroup parent) {
        ReplyViewHolder replyHolder;
        if (convertView == null) {
            replyHolder = new ReplyViewHolder();
            convertView = inflater.inflate(R.layout.class_chat_list_replytext_item, parent, false);
            replyHolder.contentView = (TextViewConsume) convertView
                    .findViewById(R.id.text_chatlist2_content);
            replyHolder.topDivider = convertView.findViewById(R.id.ll_reply_top);
            replyHolder.bottomDivider = convertView.findViewById(R.id.ll_reply_bottom);
            replyHolder.bottomLayout = convertView.findViewById(R.id.ll_bottom);
            replyHolder.likeListView = (TextViewConsume) convertView
                    .findViewById(R.id.text_item_zanlist);
            replyHolder.habitGridView = (ImageHabitHeadGridView) convertView.findViewById(R.id.habit_gridview);
            replyHolder.habitChildView = (LinearLayout) convertView.findViewById(R.id.classlife_child_view);
            replyHolder.habitChildView.setOnClickListener(this);
            convertView.setTag(replyHolder);
        } else {
            replyHolder = (ReplyViewHolder) convertView.getTag();
        }
        // This may be null when the group's data chain is incomplete. In that case only the
        // divider logic at the end runs.
        ClassChatItemDataBean chatItem = getChatItemData(groupPosition);
        // Read back in onClick for classlife_child_view to find the post.
        replyHolder.habitChildView.setTag(R.id.classlife_habit_childview, groupPosition);

        // Habit rows show a fixed "completed" label when anyone joined. The grid receives the
        // whole joins list plus the row index and last-row flag to draw its own slice.
        if (chatItem != null && chatItem.ext != null && chatItem.ext.task != null) {

            if (chatItem.ext.task.joins != null && chatItem.ext.task.joins.size() > 0) {
                replyHolder.likeListView.setVisibility(View.VISIBLE);
                replyHolder.likeListView.setText("已完成");
            } else {
                replyHolder.likeListView.setVisibility(View.GONE);
            }

            replyHolder.contentView.setVisibility(View.GONE);
            replyHolder.habitGridView.setVisibility(View.VISIBLE);
            replyHolder.habitGridView.setData(chatItem.ext.task.joins, childPosition, isLastChild);

        } else {
            replyHolder.habitGridView.setVisibility(View.GONE);

            if (chatItem != null) {
                ClassChatItemDataBean.ReplyData childData = null;
                // Without likes, every row is a reply. With likes, row 0 is the like list and
                // later rows are replies, which getChild maps to reply_data[childPosition - 1]. A
                // null like list makes getChild return null, so the content view is hidden.
                if (chatItem.like == null || chatItem.like.isEmpty()) {
                    childData = (ClassChatItemDataBean.ReplyData) getChild(groupPosition,
                            childPosition);
                    replyHolder.likeListView.setVisibility(View.GONE);
                } else {
                    if (childPosition > 0) {
                        childData = (ClassChatItemDataBean.ReplyData) getChild(groupPosition,
                                childPosition);
                        replyHolder.likeListView.setVisibility(View.GONE);
                    } else {
                        replyHolder.likeListView.setVisibility(View.VISIBLE);
                        bindLikeList(replyHolder, chatItem);
                    }
                }

                if (childData != null) {
                    replyHolder.contentView.setVisibility(View.VISIBLE);
                    String content = childData.content;
                    boolean hasImage = false;
                    // The "[图片]" marker is removed from the text and replaced by an image span
                    // appended after the content, e.g. "hi[图片]" becomes "hi" followed by the
                    // image.
                    if (childData.content != null && childData.content.contains("[图片]")) {
                        content = childData.content.replace("[图片]", "");
                        hasImage = true;
                    }

                    // Stored so that ReplyViewHolder.onClick can look up this reply when a span is
                    // tapped.
                    replyHolder.setGroupPosition(groupPosition);
                    replyHolder.setChildPosition(childPosition);
                    SpannableStringBuilder nameSpan;
                    // The result reads "nick: content" for a plain reply, or "nick 回复 quotename:
                    // content" when a quoted name exists. Name index 1 is the replier and 2 is the
                    // quoted user.
                    if (TextUtils.isEmpty(childData.quotename)) {
                        nameSpan = buildReplyName(childData, 1, replyHolder, groupPosition).append(
                                ": ");
                    } else {
                        // 增加回复文字
                        nameSpan = buildReplyName(childData, 1, replyHolder, groupPosition).append(
                                " 回复 ").append(
                                buildReplyName(childData, 2, replyHolder, groupPosition)).append(": ");
                    }

                    SpannableStringBuilder contentSpan = expressionUtil.parseExpression(
                            replyHolder.contentView,
                            content);

                    // 点击整个文本会触发点击评论内容事件
                    contentSpan.setSpan(newNameClickSpan(replyHolder, -1), 0,
                            contentSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    if (hasImage) {
                        SpannableString image = buildImageSpan();
                        contentSpan.append(image);
                    }
                    nameSpan.append(contentSpan);
                    // Without this movement method the LinkSpan click spans would not receive
                    // taps.
                    replyHolder.contentView.setMovementMethod(TextViewConsume.LocalLinkMovementMethod
                            .getInstance());
                    replyHolder.contentView.setText(nameSpan);
                } else {
                    replyHolder.contentView.setVisibility(View.GONE);
                }
            }
        }

        // The bottom divider and layout show only on the last child, and the top divider only on
        // the first. Together they frame the child block under its group.
        if (isLastChild) {
            replyHolder.bottomDivider.setVisibility(View.VISIBLE);
            replyHolder.bottomLayout.setVisibility(View.VISIBLE);
        } else {
            replyHolder.bottomDivider.setVisibility(View.GONE);
            replyHolder.bottomLayout.setVisibility(View.GONE);
        }
        if (childPosition == 0) {
            replyHolder.topDivider.setVisibility(View.VISIBLE);
        } else {
            replyHolder.topDivider.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * After each data change every group is expanded again, so replies and habit rows stay
     * visible. This runs only when setListView has been called.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        int groupCount = getDataList().size();
        if (listView != null) {
            for (int i = 0; i < groupCount; i++) {
                listView.expandGroup(i);
            }
        }
    }

    /**
     * Holds the views of one group row. Its own onClick handles only the insurance views; all
     * other clicks go to the adapter.
     */
    public class GroupViewHolder extends BaseViewHolder
            implements
            View.OnClickListener {

        /**
         * Set in bind and read by onClick for the insurance callbacks.
         */
        private ClassChatListBean chatListBean;

        private View topLine;
        private ClassChatItemView timelineItem;
        private ImageView avatarView;
        private TextView nameView;
        private TextView classNameView;
        private TextView timeView;
        private TimelineLinkContent contentView;
        private ImageOptGridView imagesGrid;
        View playView;
        View playView2;
        private ReplyTextLayout likeLayout;
        private ReplyTextLayout replyLayout;
        private TextFontRound iconFontView;
        private TextView closeAdView;
        private View adTagView;
        private View bottomLayout;

        private ClassChatHabitView habitItemView;
        private TextView habitTitleView;
        private TextView habitContentView;
        private View habitBottomView;
        private ImageView habitIconView;
        View habitContainer;

        private ViewBinder insuranceBinder;

        /**
         * Looks up the views and applies the content that never changes per row: default like and
         * reply icons and labels, icon scale, close-button background and glyph, and equal minimum
         * button widths.
         */
        private GroupViewHolder(View rootView) {
            super(rootView);
            topLine = rootView.findViewById(R.id.view_top_line);
            timelineItem = (ClassChatItemView) rootView.findViewById(R.id.timeline_item);
            avatarView = (ImageView) rootView.findViewById(R.id.imgUserIcon);
            nameView = (TextView) rootView.findViewById(R.id.textUserName);
            classNameView = (TextView) rootView.findViewById(R.id.textClassName);
            timeView = (TextView) rootView.findViewById(R.id.text_time);
            contentView = (TimelineLinkContent) rootView.findViewById(R.id.textContent);
            imagesGrid = (ImageOptGridView) rootView.findViewById(R.id.chatlist_images);
            playView = rootView.findViewById(R.id.img_play);
            playView2 = rootView.findViewById(R.id.img_play2);
            likeLayout = (ReplyTextLayout) rootView.findViewById(R.id.text_chatlist_zan);
            replyLayout = (ReplyTextLayout) rootView.findViewById(R.id.text_chatlist_reply);
            likeLayout.setContent(R.drawable.icon_like_nomal, R.string.zan);
            replyLayout.setContent(R.drawable.icon_reply_normal, R.string.reply);
            iconFontView = (TextFontRound) rootView.findViewById(R.id.item_icon_font);
            iconFontView.setRectScale(0.4F);
            closeAdView = (TextView) rootView.findViewById(R.id.tv_close_ad);
            adTagView = rootView.findViewById(R.id.tv_ad_tag);
            bottomLayout = rootView.findViewById(R.id.rl_item_bottom);

            habitItemView = (ClassChatHabitView) rootView.findViewById(R.id.classlife_habit_item);
            habitTitleView = (TextView) rootView.findViewById(R.id.classlife_habit_title);
            habitContentView = (TextView) rootView.findViewById(R.id.classlife_habit_content);
            habitBottomView = rootView.findViewById(R.id.rl_item_habit_bottom);
            habitIconView = (ImageView) rootView.findViewById(R.id.classlife_habit_icon);
            habitContainer = rootView.findViewById(R.id.classlife_habit_view);

            RoundDrawable closeDrawable = new RoundDrawable(0xffefeeec, 0xffefeeec);
            closeDrawable.setRatio(0.5F);
            closeAdView.setBackgroundDrawable(closeDrawable);
            closeAdView.setText(TextFont.IconFontHelper.getIconText(closeAdView.getContext(), '{'));

            int buttonWidth = (int) rootView.getResources()
                    .getDimension(R.dimen.huati_huifu_w);

            likeLayout.setMinimumWidth(buttonWidth);
            replyLayout.setMinimumWidth(buttonWidth);
        }

        public void bind(int groupPosition) {
            // The tags set here are what the adapter's onClick reads back. If chatListBean is null
            // nothing is rebound, and the recycled view keeps its previous content.
            ClassLifeBean bean = getDataItem(groupPosition);
            chatListBean = bean.chatListBean;
            if (chatListBean != null) {
                timelineItem.setObjectTag(bean);
                avatarView.setTag(bean);
                likeLayout.setTag(R.id.text_chatlist_zan, this);
                likeLayout.setTag(bean);
                replyLayout.setTag(bean);
                replyLayout.setTag(R.id.tv_close_ad, groupPosition);
                closeAdView.setTag(bean);
                // The separator line above the row is hidden for the first group.
                topLine.setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
                ClassChatItemDataBean child = chatListBean.data;
                bindHeader(this, bean.isFeedItem(), child, groupPosition);
                bindTimelineContent(this, bean, child, groupPosition);
                bindInsurance(chatListBean.data != null ? chatListBean.data.insurance : null);
            }
        }

        // 绑定推荐广告
        private void bindInsurance(InsuranceBean secureBean) {
            if (insuranceBinder == null) {
                insuranceBinder = ViewBinder.of(itemView.findViewById(R.id.timeline_item_secure))
                        .setVisible(R.id.secure_layout, false)
                        .setBackgroundColorRes(R.id.secure_layout, R.color.background)
                ;
            }
            if (secureBean == null) {
                insuranceBinder.setVisible(R.id.timeline_item_secure, false);
            } else {
                insuranceBinder.setVisible(R.id.timeline_item_secure, true)
                        .setVisible(R.id.secure_layout, secureBean.isExpanded)
                        .setText(R.id.tv_secure_title, secureBean.getShowSpan())
                        .setText(R.id.tv_secure_content, secureBean.content)
                        .setText(R.id.tv_secure_expand, !secureBean.isExpanded ? context
                                .getString(R.string.secure_fold) : context
                                .getString(R.string.secure_unfold))
                        .setOnClickListener(R.id.tv_secure_expand, this)
                        .setTag(R.id.tv_secure_expand, R.id.tag_container, insuranceBinder)
                        .setOnClickListener(R.id.secure_layout, this)
                        .setTag(R.id.secure_layout, R.id.tag_container, insuranceBinder)
                ;

                ImageView imageView = (ImageView) insuranceBinder.getView(R.id.secure_image);
                ImageLoader.displayImage(context, secureBean.image_url, imageView);
            }
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_secure_expand:
                    actionListener.onSecureExpandClick((ViewBinder) v
                            .getTag(R.id.tag_container), chatListBean);
                    break;
                case R.id.secure_layout:
                    actionListener.onSecureLayoutClick(context, chatListBean);
                    break;
                default:
                    break;
            }
        }

        /**
         * The icon animation and the count-up are posted separately, so both start after the
         * current frame.
         */
        public void animateLike(final ClassChatItemDataBean bean) {
            final GroupViewHolder groupHolder = this;
            itemView.post(new Runnable() {

                @Override
                public void run() {
                    if (useAnimation) {
                        scaleListener.setTargetView(likeLayout.getIconText());
                        // The spring maps 0..1 to a scale of 1..0.5 as 1 - 0.5v. An end value of
                        // -1 therefore grows the icon to 1.5x, and resetting to 0 after 400 ms
                        // returns it to 1x.
                        spring.setEndValue(-1);
                        itemView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                spring.setEndValue(0);

                            }
                        }, 400);
                    } else {
                        // 加载动画
                        Animation scaleAnimation = AnimationUtils.loadAnimation(context,
                                R.anim.anim_zan_scale);
                        likeLayout.getIconText().setAnimation(scaleAnimation);
                        scaleAnimation.start();// 开始播放动画

                    }
                }
            });
            // For an item that is not liked, the text is reset to the like label. Otherwise the
            // count runs up from 1 to the like count at 200 ms steps, e.g. 3 likes show "1", "2",
            // "3" at 200, 400 and 600 ms.
            if (bean == null || !"1".equals(bean.liked)) {
                likeLayout.setText(context.getString(R.string.zan));
                return;
            }
            itemView.post(new Runnable() {

                @Override
                public void run() {
                    final int size = bean.like.size();
                    for (int i = 1; i <= size; i++) {
                        final String text = "" + i;
                        groupHolder.itemView.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                groupHolder.likeLayout.getTextView().setText(text);
                            }
                        }, i * 200);
                    }
                }
            });
        }
    }

    /**
     * The dialog's only item is delete at position 0. The fields are refilled by showReplyMenu
     * before each show.
     */
    private class DeleteReplyMenuListener extends ActionListDialog.ItemClickListener {
        public Context context;
        public ClassChatItemDataBean.ReplyData replyData;
        public ClassChatItemDataBean chatItem;

        @Override
        public void onItemClick(View v, int pos) {
            switch (pos) {
                case 0:
                    deleteReply(context, replyData.checkinid, replyData.replyid, replyData,
                            chatItem);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Not attached as a view listener. Its onClick is called by the name click spans after they
     * store the content type (-1 body, 1 replier, 2 quoted user) as a tag on contentView.
     */
    private class ReplyViewHolder implements View.OnClickListener {
        int groupPosition;
        int childPosition;
        TextViewConsume contentView;
        TextViewConsume likeListView;
        View topDivider;
        View bottomDivider;
        View bottomLayout;
        ImageHabitHeadGridView habitGridView;
        LinearLayout habitChildView;
        private ActionListDialog menuDialog;
        private ArrayList<String> menuItems;
        private String deleteLabel;
        private ReplyMenuListener menuListener;

        public void setChildPosition(int childPosition) {
            this.childPosition = childPosition;
        }

        public void setGroupPosition(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        @Override
        public void onClick(View v) {
            try {
                // The post and reply are resolved from the stored positions. If row 0 is the like
                // list, the ReplyData cast fails, and that exception, like every other one here,
                // is swallowed.
                ClassChatItemDataBean chatItem = ((ClassLifeBean) getDataItem(groupPosition)).chatListBean.data;
                ClassChatItemDataBean.ReplyData replyData = (ClassChatItemDataBean.ReplyData) getChild(groupPosition, childPosition);
                int contentType = (Integer) v.getTag(R.layout.class_chat_list_item);
                String checkinid = chatItem.checkinid;
                String timelineid = chatItem.timelineid;
                LogUtil.debug("expanditem", "===>" + contentType + "====", new Object[]{});

                switch (contentType) {
                    // Body tap. A URL found in the reply opens the reply/open-link menu. Otherwise
                    // your own reply (openid equals memberid) opens the delete menu, and anyone
                    // else's opens quick reply. The URL is kept in clickedContent for
                    // ReplyMenuListener.
                    case -1:
                        // 点击整个item
                        clickedContent = ParseUtil.findUrl(replyData.content);
                        if (actionListener != null) {
                            actionListener.onContentClick(chatItem);
                        }
                        if (!TextUtils.isEmpty(clickedContent)) {
                            showChildMenu(chatItem, replyData);
                        } else if (SharedPrefs.getString("openid", "").equals(replyData.memberid)) {
                            showReplyMenu(context, replyData, chatItem);
                        } else {
                            startQuickReply(groupPosition, context, timelineid, replyData);
                        }
                        break;
                    case 1:
                        // 点击第一个用户名
                        Intent mintent = new Intent();
                        mintent.putExtra("targetid", replyData.memberid);
                        mintent.putExtra("showName", replyData.nick);
                        mintent.putExtra("intent_imid", replyData.imid);
                        mintent.putExtra("intent_mtype", replyData.mtype);
                        mintent.putExtra("checkinid", checkinid);
                        Bundle bundle = new Bundle();
                        bundle.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(replyData.memberid));
                        bundle.putString("INTENT_USER_NAME", replyData.nick);
                        mintent.putExtras(bundle);
                        IntentHelper.prepareUserIntent(context, mintent);
                        context.startActivity(mintent);
                        break;
                    case 2:
                        // 点击第二个用户名
                        Intent quoteIntent = new Intent();
                        quoteIntent.putExtra("targetid", replyData.quotememberid);
                        quoteIntent.putExtra("showName", replyData.quotename);
                        quoteIntent.putExtra("intent_imid", replyData.imid);
                        quoteIntent.putExtra("intent_mtype", replyData.mtype);
                        quoteIntent.putExtra("checkinid", checkinid);
                        Bundle quoteBundle = new Bundle();
                        quoteBundle.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(replyData.quotememberid));
                        quoteBundle.putString("INTENT_USER_NAME", replyData.quotename);
                        quoteIntent.putExtras(quoteBundle);
                        IntentHelper.prepareUserIntent(context, quoteIntent);
                        context.startActivity(quoteIntent);
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {

            }
        }

        // reply menu
        private void showChildMenu(ClassChatItemDataBean chatItem, ClassChatItemDataBean.ReplyData replyData) {
            if (menuDialog == null) {
                menuDialog = new ActionListDialog(context);
                menuItems = new ArrayList<String>(2);
                menuItems.add(context.getString(R.string.reply));
                menuItems.add(context.getString(R.string.webview_openurl));
                deleteLabel = context.getString(R.string.delete);
                menuListener = new ReplyMenuListener();
                menuDialog.setOnItemClickListener(menuListener);
                menuDialog.setItems(menuItems);
            }
            menuListener.chatItem = chatItem;
            menuListener.context = context;
            menuListener.replyData = replyData;
            if (SharedPrefs.getString("openid", "").equals(replyData.memberid)) {
                if (!menuItems.contains(deleteLabel)) {
                    menuItems.add(deleteLabel);
                }
            } else {
                if (menuItems.contains(deleteLabel)) {
                    menuItems.remove(deleteLabel);
                }
            }
            menuDialog.show();
        }

        private class ReplyMenuListener extends ActionListDialog.ItemClickListener {
            public Context context;
            public ClassChatItemDataBean.ReplyData replyData;
            public ClassChatItemDataBean chatItem;

            @Override
            public void onItemClick(View v, int pos) {
                // The positions match showChildMenu's list: 0 is reply, 1 opens the URL, 2 is
                // delete, and 2 exists only for your own replies.
                switch (pos) {
                    case 0:
                        // 回复
                        if (replyData != null) {
                            startQuickReply(groupPosition, context, chatItem.timelineid, replyData);
                        }
                        break;
                    case 1:
                        //点击子评论中的网址链接跳转
                        UrlRouter.open(context, clickedContent);
                        break;
                    case 2:
                        // 删除
                        if (replyData != null) {
                            deleteReply(context, replyData.checkinid, replyData.replyid, replyData,
                                    chatItem);
                        }
                        break;
                    default:
                        break;
                }

            }
        }
    }

    /**
     * Shared by all rows; holds the URL from the most recently tapped reply body.
     */
    String clickedContent;

    /**
     * Returns null when the position or any link in the data chain fails.
     */
    public ClassChatItemDataBean getChatItemData(int groupPositon) {
        ClassChatItemDataBean chatData = null;
        try {
            chatData = ((ClassLifeBean) getDataItem(groupPositon)).chatListBean.data;
        } catch (Exception ex) {

        }
        return chatData;
    }

    /**
     * Logs an analytics event, then opens QuickReplyActivity with the reply, its ids, the timeline
     * id and the group position as extras.
     */
    public void startQuickReply(int groupPositon, Context context, String timelineid,
                                ClassChatItemDataBean.ReplyData replyData) {
        MobclickAgent.onEvent(context, "CLK_TRND_QUICK_REPLY");
        Intent mintent = new Intent();
        mintent.setClass(context, QuickReplyActivity.class);

        mintent.putExtra("replyid", replyData.replyid);
        mintent.putExtra("nick", replyData.nick);
        mintent.putExtra("checkinid", replyData.checkinid);
        // 添加时间页id
        mintent.putExtra("timelineid", timelineid);
        // 添加回复数据
        mintent.putExtra("ReplyData", replyData);
        mintent.putExtra("position", groupPositon);

        context.startActivity(mintent);
    }

    /**
     * One delete dialog serves every row. It is built with the context of the first call, and its
     * listener is refilled before each show.
     */
    private ActionListDialog replyDialog;
    private DeleteReplyMenuListener deleteMenuListener;

    private void showReplyMenu(Context context, ClassChatItemDataBean.ReplyData replyData,
                               ClassChatItemDataBean chatItem) {
        if (replyDialog == null) {
            replyDialog = new ActionListDialog(context);
            ArrayList<String> itemList = new ArrayList<String>(1);
            itemList.add(context.getString(R.string.delete));
            replyDialog.setItems(itemList);
            deleteMenuListener = new DeleteReplyMenuListener();
            replyDialog.setOnItemClickListener(deleteMenuListener);
        }

        deleteMenuListener.context = context;
        deleteMenuListener.replyData = replyData;
        deleteMenuListener.chatItem = chatItem;
        replyDialog.show();
    }

    /**
     * The context is cast to Activity to show a loading indicator, so callers must pass an
     * Activity. The request is keyed by a string resource id, and onSuccess matches statusCode
     * against the same id.
     */
    public void deleteReply(final Context context, String checkinid, String replyid,
                            final ClassChatItemDataBean.ReplyData replyData,
                            final ClassChatItemDataBean chatItem) {
        RequestParams params = new RequestParams();
        params.setShowLoading((Activity) context, true);
        params.put("checkinid", checkinid);
        params.put("replyid", replyid);
        LogUtil.debug("expanditem", checkinid + replyid, new Object[]{});
        LogUtil.debug("expanditem", "deleteChatReply" + checkinid + replyData.checkinid + "======>" + chatItem.checkinid, new Object[]{});
        HttpManager.getInstance().request(R.string.parent_reply_delete, params, new HttpCallback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                switch (statusCode) {
                    case R.string.parent_reply_delete:
                        BaseBean baseBean = JsonUtil
                                .fromJson(response.toString(), BaseBean.class);
                        if (baseBean == null) {
                            LogUtil.debug("expanditem", "onSucess null ==>" + baseBean + "==" + response, new Object[]{});
                            break;
                        }
                        // Only errcode 0 removes the reply from the local list. The
                        // notifyDataSetChanged that follows also re-expands all groups. Failures
                        // are only logged.
                        if (baseBean.errcode == 0) {
                            LogUtil.debug("expanditem", "onSucess  ==>" + baseBean + "==" + response, new Object[]{});
                            ToastUtil.show(context, context.getString(R.string.delete_success));
                            if (chatItem != null && chatItem.reply_data != null
                                    && replyData != null) {
                                chatItem.reply_data.remove(replyData);
                                ClassLifeAdapter.this.notifyDataSetChanged();
                            }
                        }
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onFailure(int statusCode, Throwable error) {
                LogUtil.debug("expanditem", "onFail null ==>==" + error.getMessage(), new Object[]{});
            }

            @Override
            public void onProgress(int statusCode, float percent) {
            }

            @Override
            public void onCancel(int statusCode) {

            }

        });
    }

    /**
     * Index 1 uses the replier's nick and index 2 the quoted name. An empty name yields an empty
     * builder with no span or tags. Otherwise the name is clickable, and the position and index
     * are tagged on contentView.
     */
    private SpannableStringBuilder buildReplyName(ClassChatItemDataBean.ReplyData replyData,
                                                  int nameIndex,
                                                  ReplyViewHolder replyHolder,
                                                  int position) {
        SpannableStringBuilder nameSpan;
        String name = nameIndex == 1 ? replyData.nick : replyData.quotename;
        if (name == null || name.length() == 0) {
            nameSpan = new SpannableStringBuilder();
        } else {
            nameSpan = new SpannableStringBuilder(name);
            // 名字点击
            nameSpan.setSpan(newNameClickSpan(replyHolder, nameIndex), 0, name.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            replyHolder.contentView.setTag(R.color.white, position);
            replyHolder.contentView.setTag(R.layout.class_chat_list_item, nameIndex);
        }
        return nameSpan;
    }

    /**
     * The listener writes the content type into contentView's tag before delegating, so
     * ReplyViewHolder.onClick knows which part was tapped.
     */
    private LinkSpan newNameClickSpan(final ReplyViewHolder replyHolder, final int contentType) {
        return new LinkSpan(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                replyHolder.contentView.setTag(R.layout.class_chat_list_item, contentType);
                replyHolder.onClick(v);
            }
        }, contentType);
    }

    /**
     * Scales the drawable to the dimension height while keeping its aspect ratio, e.g. intrinsic
     * 40x20 at size 30 gives width 40*30/20 = 60. A single space carries the image span.
     */
    private SpannableString buildImageSpan() {
        if (dotDrawable == null) {
            dotDrawable = context.getResources().getDrawable(R.drawable.item_reply_img);
            imageWidth = dotDrawable.getIntrinsicWidth();
            imageHeight = dotDrawable.getIntrinsicHeight();
        }
        int size = (int) context.getResources().getDimension(R.dimen.class_reply_iamge_size);
        int imgWidth = imageWidth * size / imageHeight;
        dotDrawable.setBounds(0, 0, imgWidth, size);
        ImageSpan span = new ImageSpan(dotDrawable, DynamicDrawableSpan.ALIGN_BASELINE);
        SpannableString ss = new SpannableString(" ");
        ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Converts spring values to equal X and Y scale on whichever view setTargetView set last.
     * animateLike sets the target before moving the spring.
     */
    private class ScaleSpringListener extends SimpleSpringListener {
        View targetView;

        public ScaleSpringListener() {
        }

        @TargetApi(11)
        @Override
        public void onSpringUpdate(Spring spring) {
            float fromValue = (float) SpringUtil.mapValueFromRangeToRange(
                    spring.getCurrentValue(), 0, 1, 1, 0.5);
            targetView.setScaleX(fromValue);
            targetView.setScaleY(fromValue);
        }

        public void setTargetView(View targetView) {
            this.targetView = targetView;
        }

    }

    /**
     * Callbacks through which row clicks leave the adapter: item, feed item, avatar, like, reply,
     * close-ad, content and insurance actions.
     */
    public interface ClassLifeActionListener extends com.ralvodor.v3.classlife.base.BaseActionListener {
        void onBlankClick(Context context);

        void onReplyClick(Context context, ClassChatItemDataBean chatData,
                          ClassLifeBean bean, int position);

        void onSecureLayoutClick(Context context, ClassChatListBean classChatListBean);

        void onItemClick(Context context, ClassLifeBean bean);

        void onLikeClick(Context context, Object holder, ClassLifeBean bean);

        void onSecureExpandClick(ViewBinder viewBinder, ClassChatListBean classChatListBean);

        void onContentClick(ClassChatItemDataBean data);

        void onChatItemClick(ClassChatItemHolder holder,ClassChatItemDataBean classChatItemDataBean,int index);

        void onReplyMenuClick(ClassReplyHolder replyHolder, int position, String checkinid,
                              String timelineid, ClassChatItemDataBean.ReplyData replyData, ClassChatItemDataBean classChatItem);

        void onAvatarClick(Context context, ClassLifeBean bean);

        void onCloseAd(Context context, ClassLifeBean bean);

        void onFeedItemClick(Context mContext, ClassLifeBean classLifeBean);
    }

    /**
     * Returns an empty string when the adapter has no context.
     */
    private String getStringRes(int id) {
        return context != null ? context.getResources().getString(id) : "";
    }
}
