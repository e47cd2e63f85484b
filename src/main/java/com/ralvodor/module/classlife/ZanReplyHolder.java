/*
 * Shows the like and reply bar under a class-life post, and passes taps on the bar, like button
 * and reply button to the listener from setAdapter. playZanAnimation animates the like icon and
 * counts the label up. It then edits the adapter's item list, inserting or removing the like row
 * and its corner rows directly after the post's button row, and refreshes the list. bind stores
 * the current item and tags the buttons with it and its position, and onClick reads these back.
 */
package com.ralvodor.module.classlife;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.ralvodor.R;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.adapter.ClassListAdapter;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.v3.classlife.ClassLifeAdapter;
import com.ralvodor.viewopt.ReplyTextLayout;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.facebook.rebound.SpringUtil;

import java.util.List;

public class ZanReplyHolder extends BaseViewHolder<ClassLifeBean> implements View.OnClickListener {

    private final ReplyTextLayout zanView;
    private final ReplyTextLayout replyView;
    private int textColor;
    private int whiteColor;
    private ClassListAdapter<ClassLifeBean> dataSource;

    private ClassLifeAdapter.ClassLifeActionListener listener;
    private ClassLifeBean currentBean;

    public ZanReplyHolder(View itemView) {
        super(itemView);
        zanView = (ReplyTextLayout) itemView.findViewById(R.id.text_chatlist_zan);
        replyView = (ReplyTextLayout) itemView.findViewById(R.id.text_chatlist_reply);

        // Both buttons start with their normal icon and label. bind replaces the like button's
        // label and icon for each item.
        zanView.setContent(R.drawable.icon_like_nomal, R.string.zan);
        replyView.setContent(R.drawable.icon_reply_normal, R.string.reply);
        zanView.setOnClickListener(this);
        replyView.setOnClickListener(this);
        whiteColor = rootView.getResources().getColor(R.color.white);
        textColor = rootView.getResources().getColor(R.color.six6);
        replyView.setTextColor(textColor);
        itemView.findViewById(R.id.rel_container).setOnClickListener(this);

        springSystem = SpringSystem.create();
        springListener = new SpringScaleListener();
        spring = springSystem.createSpring();
        spring.addListener(springListener);
        // Spring scaling is enabled only on SDK 11 and above, because View.setScaleX and setScaleY
        // first appear at that API level. Older devices use the XML scale animation in
        // playZanAnimation.
        if (ConfigUtil.getSdkVersion() >= 11) {
            useSpring = true;
        }
    }

    @Override
    public void setAdapter(ClassListAdapter<ClassLifeBean> dataSource, Object... extraArgs) {
        if (extraArgs != null && extraArgs.length > 0) {
            if (extraArgs[0] instanceof ClassLifeAdapter.ClassLifeActionListener) {
                this.listener = (ClassLifeAdapter.ClassLifeActionListener) extraArgs[0];
            }
        }
        this.dataSource = dataSource;
    }

    @Override
    public void bind(int position, ClassLifeBean item) {
        currentBean = item;

        // The like button carries the item as its plain tag, which onClick reads, and also under
        // R.id.tv. The reply button has only the keyed tags, so its branch reads R.id.tv and the
        // position under R.id.tv_tags.
        zanView.setTag(item);
        zanView.setTag(R.id.tv, item);
        zanView.setTag(R.id.tv_tags, position);

        replyView.setTag(R.id.tv, item);
        replyView.setTag(R.id.tv_tags, position);

        // 设置点赞区域
        ClassChatItemDataBean data = item.chatListBean.data;
        int zanCount = data.like.size();
        // Only a liked value of "1" shows the like count and the pressed icon. Any other value,
        // including null, shows the plain label and the normal icon.
        if ("1".equals(data.liked)) {
            zanView.setText(ParseUtil.formatCount(zanCount));
            zanView.setIconStyle(R.drawable.icon_like_pressed, textColor);
        } else {
            zanView.setText(rootView.getContext().getString(R.string.zan));
            zanView.setIconStyle(R.drawable.icon_like_nomal, textColor);
        }
    }

    @Override
    public void onClick(View view) {
        // Taps that the fast-click check flags are dropped before anything else, even when a
        // listener is set.
        if (FastClickUtil.isFastClick()) {
            return;
        }
        if (listener == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.rel_container:
                // The bar's container passes the item from the last bind, not a tag.
                listener.onItemClick(getContext(), currentBean);
                break;

            case R.id.text_chatlist_zan:
                ClassLifeBean zanBean = (ClassLifeBean) view.getTag();
                // This holder is passed along, so the listener can call back into
                // playZanAnimation.
                listener.onLikeClick(getContext(), this, zanBean);
                break;
            case R.id.text_chatlist_reply:
                ClassLifeBean replyBean = (ClassLifeBean) view.getTag(R.id.tv);
                listener.onReplyClick(getContext(), replyBean.chatListBean.data, replyBean, (Integer) view.getTag(R.id.tv_tags));
                break;
        }
    }

    /**
     * The rows for a post follow its own index. The first button row at or after that index is
     * located, and the like block is placed right after it: corner top, like list, corner bottom.
     * Any exception in this search or edit is logged, and the list is still refreshed.
     */
    private void updateLikesInList(ClassLifeBean item) {
        try {
            List<ClassLifeBean> beans = dataSource.getItems();
            int start = beans.indexOf(item);
            int end = beans.size();

            // If no button row is found, buttonPos stays 0 and the edits below happen at the start
            // of the list.
            int buttonPos = 0;
            for (int i = start; i <= end; i++) {
                ClassLifeBean bean = beans.get(i);
                if (bean.isButtonItem) {
                    buttonPos = i;
                    break;
                }
            }

            if ("1".equals(item.chatListBean.data.liked)) {
                // 增加赞
                if (buttonPos + 1 >= beans.size() || !beans.get(buttonPos + 1).isCornerTop) {
                    ClassLifeBean cornerBottom = new ClassLifeBean(item.chatListBean);
                    cornerBottom.isCornerBottom = true;
                    beans.add(buttonPos + 1, cornerBottom);

                    ClassLifeBean like = new ClassLifeBean(item.chatListBean);
                    like.likeList = item.chatListBean.data.like;
                    beans.add(buttonPos + 1, like);

                    ClassLifeBean cornerTop = new ClassLifeBean(item.chatListBean);
                    cornerTop.isCornerTop = true;
                    beans.add(buttonPos + 1, cornerTop);
                } else {
                    // If a corner block already exists but its middle row has no like list, only
                    // the like row is inserted at buttonPos + 2.
                    if (dataSource.getItem(buttonPos + 2).likeList == null) {
                        ClassLifeBean like = new ClassLifeBean(item.chatListBean);
                        like.likeList = item.chatListBean.data.like;
                        beans.add(buttonPos + 2, like);
                    }
                }
            } else {
                // 减少赞
                if (!item.chatListBean.hasLikes()) {
                    if (dataSource.getItem(buttonPos + 2).likeList != null) {
                        // If a corner bottom directly follows the like row, the block contains
                        // only likes. Three removals at the same index then drop corner top, like
                        // and corner bottom, because each removal shifts the next row down.
                        // Otherwise only the like row is removed, and the corners stay for the
                        // rows that follow it.
                        if (dataSource.getItem(buttonPos + 3).isCornerBottom) {
                            beans.remove(buttonPos + 1);
                            beans.remove(buttonPos + 1);
                            beans.remove(buttonPos + 1);
                        } else {
                            beans.remove(buttonPos + 2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }

        dataSource.notifyDataSetChanged();
    }

    /**
     * One spring per holder is shared by every like animation. The listener's target view is set
     * just before each run.
     */
    private SpringScaleListener springListener;
    private Spring spring;
    private BaseSpringSystem springSystem;

    private boolean useSpring = false;

    private class SpringScaleListener extends SimpleSpringListener {
        View view;

        public SpringScaleListener() {
        }

        @TargetApi(11)
        @Override
        public void onSpringUpdate(Spring spring) {
            // Spring values 0 to 1 are mapped to scales 1 to 0.5 along a straight line. The end
            // value of -1 used below therefore maps to a scale of 1.5.
            float mappedValue = (float) SpringUtil.mapValueFromRangeToRange(spring.getCurrentValue(), 0, 1, 1, 0.5);
            view.setScaleX(mappedValue);
            view.setScaleY(mappedValue);
        }

        public void setView(View view) {
            this.view = view;
        }
    }

    public void playZanAnimation(ClassLifeBean item) {
        Context context = getContext();

        // 播放动画
        ClassChatItemDataBean data = item.chatListBean.data;
        if (useSpring) {
            // The spring drives the icon toward scale 1.5. After 400 ms its end value returns to
            // 0, so the icon settles back to scale 1.
            springListener.setView(zanView.getIconText());
            spring.setEndValue(-1);
            this.rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    spring.setEndValue(0);
                }
            }, 400);
        } else {
            final Animation shake = AnimationUtils.loadAnimation(context, R.anim.anim_zan_scale);
            zanView.getIconText().setAnimation(shake);
            shake.start();
        }

        // 显示动画，文字变化
        if (data != null && "1".equals(data.liked)) {
            int i = 1;
            for (int l = data.like.size(); i <= l; i++) {
                final String text = "" + i;
                this.rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        zanView.getTextView().setText(text);
                    }
                }, i * 200);
            }
        } else {
            zanView.setText(context.getString(R.string.zan));
        }

        // 更新list
        updateLikesInList(item);
    }
}
