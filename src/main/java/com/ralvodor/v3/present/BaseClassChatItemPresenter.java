/*
 * Handles the taps on class timeline rows for ClassLifeAdapter. It opens a post's detail, toggles
 * likes, opens a chat with the author, deletes the user's own replies or opens the reply box for
 * other replies, opens ad links and records closed ads. currentItem is set by onItemClick and
 * cleared by onBlankClick and release; onEvent copies a detail screen's like state into it.
 * lastContext is kept by onReplyClick, onItemClick and onLikeClick for onContentClick, which gets
 * no context. Every detail intent comes from detailIntent.
 */
package com.ralvodor.v3.present;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.activity.ClassChatDetailActivity;
import com.ralvodor.activity.QuickReplyActivity;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.classlife.ClassChatItemHolder;
import com.ralvodor.module.classlife.ClassReplyHolder;
import com.ralvodor.module.classlife.ZanReplyHolder;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.v3.classlife.ClassLifeAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import base.app.util.SharedPrefs;

/**
 * What the rows of the class timeline do when tapped: open the post, like it, reply to it, open a
 * chat with its author, delete one's own reply, open ads. Replying and the "more" menu are left
 * to the subclass, which knows the list.
 */
public abstract class BaseClassChatItemPresenter implements ClassLifeAdapter.ClassLifeActionListener {

    /** The row tapped last (the one whose detail or reply box is open). */
    protected ClassLifeBean currentItem;
    /**
     * The back text of every detail screen opened here; when it is null, the detail gets no back
     * text unless the call passes one.
     */
    protected String className;
    protected String checkinId;
    /**
     * Held weakly, so a closed screen can still be collected; once it is, get() returns null and
     * onContentClick does nothing.
     */
    private WeakReference<Context> lastContext;

    public void setClassName(String className) {
        this.className = className;
    }

    public void setCheckinId(String checkinId) {
        this.checkinId = checkinId;
    }

    /**
     * Called by onReplyClick after the tapped row's context has been remembered.
     */
    public abstract void onReplyClicked(Context context, ClassChatItemDataBean data, ClassLifeBean itemData, int position);

    public abstract void addReply(ClassChatItemDataBean.ReplyData replyData, String uid, String name);

    public abstract void onMoreClicked(ClassChatItemHolder holder, ClassChatItemDataBean data, int position);

    /**
     * Opens the reply box for a post (replyId "0") or for one of its replies.
     */
    protected void showReplyInput(Context context, String replyId, String checkinid, String nick, String timelineid,
                                  ClassChatItemDataBean.ReplyData reply, int position) {
        // The reply box gets the ids, the quoted nick and the tapped reply as extras; position is
        // passed along unchanged.
        Intent intent = new Intent(context, QuickReplyActivity.class);
        intent.putExtra("replyid", replyId);
        intent.putExtra("nick", nick);
        intent.putExtra("checkinid", checkinid);
        intent.putExtra("timelineid", timelineid);
        intent.putExtra("ReplyData", reply);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    /** A detail screen changed the post: its like and status are copied to the row. */
    public void onEvent(ClassChatDetailBean detail) {
        // Acts only while a row is current, that is, after onItemClick and before onBlankClick or
        // release.
        if (detail == null || currentItem == null || currentItem.chatListBean == null
                || currentItem.chatListBean.data == null) {
            return;
        }
        ClassChatItemDataBean data = currentItem.chatListBean.data;
        // Only a post whose timelineid matches is changed. A detail opened from onChatItemClick or
        // onContentClick does not set currentItem, so it leaves an unrelated row alone.
        if (TextUtils.equals(data.timelineid, detail.timelineid)) {
            data.liked = detail.liked;
            data.status = detail.status;
            // A detail with no like list keeps the row's list, while liked and status are always
            // copied, even when they are null.
            if (detail.like != null) {
                data.like = detail.like;
            }
        }
    }

    public void release(Context context) {
        // Only the current row is dropped; lastContext stays, held weakly.
        currentItem = null;
    }

    // ------------------------------------------------------------------ taps

    @Override
    public void onBlankClick(Context context) {
        // A tap on empty space ends the current row, so a later detail event is not applied to it.
        currentItem = null;
    }

    @Override
    public void onReplyClick(Context context, ClassChatItemDataBean chatData, ClassLifeBean bean, int position) {
        // Remembered first, so a later onContentClick, which gets no context, opens from this
        // screen.
        remember(context);
        onReplyClicked(context, chatData, bean, position);
    }

    @Override
    public void onMoreClick(ClassChatItemHolder holder, ClassChatItemDataBean data, int position) {
        // Passed on as is; this tap does not update lastContext.
        onMoreClicked(holder, data, position);
    }

    @Override
    public void onItemClick(Context context, ClassLifeBean bean) {
        remember(context);
        // The row becomes current only when it has a post, so onEvent can later update it from the
        // detail screen.
        if (bean != null && bean.chatListBean != null) {
            currentItem = bean;
            openDetail(context, bean.chatListBean);
        }
    }

    @Override
    public void onChatItemClick(ClassChatItemHolder holder, ClassChatItemDataBean data, int index) {
        if (data != null) {
            // Opens by ids only, without the row bean, and leaves currentItem as it was.
            openDetail(holder.getContext(), data.timelineid, data.checkinid, null);
        }
    }

    @Override
    public void onContentClick(ClassChatItemDataBean data) {
        // This tap carries no context: the one of the last tapped row is used.
        Context context = lastContext != null ? lastContext.get() : null;
        if (data == null || context == null) {
            return;
        }
        // A post whose first link is a non-empty string opens that link. With no links, or an
        // empty first link, the detail opens; for example, links ["", "x"] opens the detail.
        if (data.links != null && !data.links.isEmpty() && !TextUtils.isEmpty(data.links.get(0))) {
            UrlRouter.open(context, data.links.get(0));
        } else {
            openDetail(context, data.timelineid, data.checkinid, null);
        }
    }

    @Override
    public void onSecureLayoutClick(Context context, ClassChatListBean chatList) {
        if (chatList != null) {
            openDetail(context, chatList);
        }
    }

    @Override
    public void onSecureExpandClick(ViewBinder viewBinder, ClassChatListBean chatList) {
        // Only the flag flips; the row is not redrawn here.
        if (chatList != null && chatList.data != null && chatList.data.insurance != null) {
            chatList.data.insurance.isExpanded = !chatList.data.insurance.isExpanded;
        }
    }

    @Override
    public void onAvatarClick(Context context, ClassLifeBean bean) {
        if (bean == null || bean.chatListBean == null || bean.chatListBean.data == null) {
            return;
        }
        ClassChatItemDataBean data = bean.chatListBean.data;
        // A tap on the user's own avatar does nothing, because the author's memberid equals the
        // stored openid.
        if (TextUtils.equals(SharedPrefs.getString("openid", ""), data.memberid)) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("checkinid", data.checkinid);
        intent.putExtra("targetid", data.memberid);
        intent.putExtra("showName", data.nick);
        intent.putExtra("intent_imid", data.imid);
        intent.putExtra("intent_mtype", data.mtype);
        // The member id and name also go into a bundle under their own keys, next to the plain
        // extras.
        Bundle bundle = new Bundle();
        bundle.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(data.memberid));
        bundle.putString("INTENT_USER_NAME", data.nick);
        intent.putExtras(bundle);
        // prepareChatIntent gets the intent with all extras already set, before it is started with
        // the row's context.
        IntentHelper.prepareChatIntent(context, intent);
        context.startActivity(intent);
    }

    /** Likes the post, or takes the like back, shows it on the row and tells the server. */
    @Override
    public void onLikeClick(Context context, Object holder, ClassLifeBean bean) {
        remember(context);
        if (bean == null || bean.chatListBean == null || bean.chatListBean.data == null) {
            return;
        }
        ClassChatItemDataBean data = bean.chatListBean.data;
        // The user's own like entry, built fresh on each tap from openid and the row's user;
        // contains and remove below find it through LikeData.equals.
        ClassChatItemDataBean.LikeData mine = new ClassChatItemDataBean.LikeData();
        mine.memberid = SharedPrefs.getString("openid", "");
        mine.nick = bean.user != null ? bean.user.nick : "";
        mine.photo = bean.user != null ? bean.user.photo : "";
        if (data.like == null) {
            data.like = new ArrayList<>();
        }
        // Toggles from the row's own state: liked "1" becomes "0", and any other value, null
        // included, becomes "1".
        boolean like = !"1".equals(data.liked);
        data.liked = like ? "1" : "0";
        data.clickLiked = like;
        if (like) {
            if (!data.like.contains(mine)) {
                // A new like goes first in the list, and is not added twice if the entry is
                // already there.
                data.like.add(0, mine);
            }
        } else {
            data.like.remove(mine);
        }
        // Only a ZanReplyHolder plays the like animation; other holders, or null, get none.
        if (holder instanceof ZanReplyHolder) {
            ((ZanReplyHolder) holder).playZanAnimation(bean);
        }
        // The row already shows the new state before the request is sent, and the success handler
        // does not read the answer.
        RequestParams params = new RequestParams();
        params.setUseCache(false);
        params.put("timelineid", data.timelineid);
        params.put("like", like ? "1" : "0");
        params.put("checkinid", data.checkinid);
        HttpManager.getInstance().request(R.string.parent_timeline_like, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
            }
        });
    }

    /** Deletes one of the user's own replies, then takes its row out of the list. */
    @Override
    public void onDeleteReply(final ClassReplyHolder holder, final int position, String checkinid, String replyid,
                              final ClassChatItemDataBean.ReplyData reply, final ClassChatItemDataBean data) {
        // The loading dialog needs an Activity, so a holder in any other context sends the request
        // without one.
        final Context context = holder.getContext();
        RequestParams params = new RequestParams();
        if (context instanceof Activity) {
            params.setShowLoading((Activity) context, true);
        }
        params.put("checkinid", checkinid);
        params.put("replyid", replyid);
        HttpManager.getInstance().request(R.string.parent_reply_delete, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                BaseBean result = JsonUtil.fromJson(response, BaseBean.class);
                // errcode 0 removes the reply. Another errcode with a message shows that message
                // in a toast. A null result, or one with no message, shows nothing.
                if (result != null && result.errcode == 0) {
                    if (data != null && data.reply_data != null) {
                        // The reply is removed from the post's data as well as from the holder, so
                        // both keep the same list.
                        data.reply_data.remove(reply);
                    }
                    holder.removeItem(position);
                    ToastUtil.show(context, R.string.delete_success);
                } else if (result != null && !TextUtils.isEmpty(result.errmsg)) {
                    ToastUtil.show(context, result.errmsg);
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                // A failure of the request itself shows the connect-failure toast.
                ToastUtil.show(context, R.string.connect_failuer_toast);
            }
        });
    }

    @Override
    public void onReplyMenuClick(ClassReplyHolder replyHolder, int position, String checkinid, String timelineid,
                                 ClassChatItemDataBean.ReplyData replyData, ClassChatItemDataBean classChatItem) {
        if (replyData == null) {
            return;
        }
        // The user's own reply is deleted right away, while anyone else's opens the reply box
        // quoting it. Delete uses the reply's checkinid, and the reply box uses the one passed in.
        if (TextUtils.equals(SharedPrefs.getString("openid", ""), replyData.memberid)) {
            onDeleteReply(replyHolder, position, replyData.checkinid, replyData.replyid, replyData, classChatItem);
        } else {
            showReplyInput(replyHolder.getContext(), replyData.replyid, checkinid, replyData.nick, timelineid,
                    replyData, position);
        }
    }

    @Override
    public void onAdClick(Context context, ClassLifeBean bean) {
        // An ad row is handled like any feed row.
        onFeedItemClick(context, bean);
    }

    /** Feed rows (ads) open their link. */
    @Override
    public void onFeedItemClick(Context context, ClassLifeBean bean) {
        if (bean == null || bean.chatListBean == null || bean.chatListBean.data == null) {
            return;
        }
        // A row without an ad url does nothing when tapped.
        String url = bean.chatListBean.data.getAdUrl();
        if (!TextUtils.isEmpty(url)) {
            UrlRouter.open(context, url);
        }
    }

    @Override
    public void onCloseAd(Context context, ClassLifeBean bean) {
        onCloseAdClick(context, bean);
    }

    /** Remembers the closed ad, so the same ad is known as closed later. */
    @Override
    public void onCloseAdClick(Context context, ClassLifeBean bean) {
        if (bean != null && bean.chatListBean != null) {
            // Each ad id is appended with a trailing comma. For example, starting from "", closing
            // 12 and then 34 gives "12,34,", and closing an ad again appends its id again.
            String closed = SharedPrefs.getString("closed_feed_ads", "");
            SharedPrefs.putString("closed_feed_ads", closed + bean.chatListBean.adid + ",");
        }
    }

    private void remember(Context context) {
        // A null context keeps the previous one.
        if (context != null) {
            lastContext = new WeakReference<>(context);
        }
    }

    // ------------------------------------------------------------------ detail

    private void openDetail(Context context, ClassChatListBean chatList) {
        // Without post data there are no ids to open, so nothing starts.
        if (chatList.data == null) {
            return;
        }
        Intent intent = detailIntent(context, chatList.data.timelineid, chatList.data.checkinid);
        intent.putExtra("ClassChatListBean", chatList);
        context.startActivity(intent);
    }

    private void openDetail(Context context, String timelineid, String checkinid, String backString) {
        Intent intent = detailIntent(context, timelineid, checkinid);
        // Set after detailIntent, so a given backString replaces className under the same key.
        if (backString != null) {
            intent.putExtra("backString", backString);
        }
        context.startActivity(intent);
    }

    private Intent detailIntent(Context context, String timelineid, String checkinid) {
        CheckinClassBean classInfo = new CheckinClassBean();
        classInfo.timelineid = timelineid;
        classInfo.checkinid = checkinid;
        // kindergartenid comes from ClassLifePresenter's static currentClass and stays unset while
        // that is null.
        if (ClassLifePresenter.currentClass != null) {
            classInfo.kindergartenid = ClassLifePresenter.currentClass.kindergartenid;
        }
        Intent intent = new Intent(context, ClassChatDetailActivity.class);
        intent.putExtra("classInfo", classInfo);
        if (className != null) {
            intent.putExtra("backString", className);
        }
        return intent;
    }
}
