/*
 * Handles reply and more-menu actions for class chat timeline rows. onReplyClicked stores the
 * tapped row as currentItem and opens the reply input. addReply later uses that stored row to
 * splice the new reply into the adapter's flat list of corner and reply rows. The more menu runs
 * TimelineMenuHelper and, after a successful action, removes the row's duplicates through the
 * holder.
 */
package com.ralvodor.module.classchat.menu;

import android.content.Context;

import com.ralvodor.R;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.module.classlife.ClassChatItemHolder;
import com.ralvodor.adapter.ClassListAdapter;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.v3.present.ClassLifePresenter;
import com.ralvodor.v3.present.BaseClassChatItemPresenter;

import java.util.List;

public class ClassChatItemPresenter extends BaseClassChatItemPresenter {
    public void setAdapter(ClassListAdapter<ClassLifeBean> listAdapter) {
        this.adapter = listAdapter;
    }

    private ClassListAdapter<ClassLifeBean> adapter;

    @Override
    public void onReplyClicked(Context context, ClassChatItemDataBean data, ClassLifeBean itemData, int position) {
        // Set before any early return, so a later addReply targets this row.
        this.currentItem = itemData;
        if (itemData.user == null) {
            return;
        }
        if (itemData.user.isGraduated()) {
            DialogUtil.showConfirmDialog(context, context.getString(R.string.classchat_tips_graduate),
                    "", 0, null, null, context.getString(R.string.btn_sure), null, 6);
        } else {
            ClassChatItemDataBean chatData = itemData.chatListBean.data;
            // A reply to the post itself uses reply id "0" and the post author's nick; a reply to
            // a reply uses that reply's id and nick.
            showReplyInput(context, itemData.reply == null ? "0" : itemData.reply.replyid, itemData.user.checkinid, itemData.reply == null ? chatData.nick : itemData.reply.nick, chatData.timelineid, itemData.reply, position);

        }
    }
    @Override
    public void addReply(ClassChatItemDataBean.ReplyData replyData, String uid, String name) {
        try {
            List<ClassLifeBean> list = adapter.getItems();
            ClassLifeBean b = this.currentItem;
            // Last position of the stored row; when it is not found the list is left as it is and
            // only refreshed.
            int id = list.lastIndexOf(b);
            if (id >= 0) {
                replyData.nick = name;
                b.chatListBean.data.reply_data.add(replyData);
                if (adapter.getItem(id).isCornerBottom) { //已是底部圆角项，直接插入回复
                    ClassLifeBean targetBean = new ClassLifeBean(b.chatListBean);
                    targetBean.reply = replyData;
                    // Inserting at id pushes the existing bottom-corner row down, so the new reply
                    // sits just above it.
                    list.add(id, targetBean);
                } else { //依次补上顶部圆角、回复、底部圆角
                    ClassLifeBean cornerBottom = new ClassLifeBean(b.chatListBean);
                    cornerBottom.isCornerBottom = true;
                    // Each insert goes at id + 1, so the rows end up in reverse order of
                    // insertion: for id 4 the top corner is at 5, the reply at 6 and the bottom
                    // corner at 7.
                    list.add(id + 1, cornerBottom);
                    ClassLifeBean cornerMid = new ClassLifeBean(b.chatListBean);
                    cornerMid.reply = replyData;
                    list.add(id + 1, cornerMid);
                    ClassLifeBean cornerTop = new ClassLifeBean(b.chatListBean);
                    cornerTop.isCornerTop = true;
                    list.add(id + 1, cornerTop);
                }
            }
            adapter.notifyDataSetChanged();

        } catch (Exception e) {
            // Any exception during the splice is logged and swallowed, and the list keeps whatever
            // inserts were already made.
            LogUtil.error("", e, new Object[0]);
        }
    }

    @Override
    public void onMoreClicked(final ClassChatItemHolder holder, ClassChatItemDataBean data, final int position) {
        EventTracker.trackEvent(holder.getContext(), R.string.event_home_more_activity);
        TimelineMenuHelper helper = new TimelineMenuHelper(holder.getContext(), ClassLifePresenter.currentClass);
        helper.showMenu(data);
        helper.setOnDoneListener(new Runnable() {
            @Override
            public void run() {
                holder.removeDuplicates(position);

            }
        });
    }
}
