/*
 * Handles taps on a comment under a class timeline item. Depending on whether the comment holds a
 * link and whether it belongs to the current user, it shows a delete menu, shows a reply/open-link
 * menu, or opens the quick-reply screen. onReplyClicked stores the tapped position, context,
 * reply, extracted link and parent item in fields. The reused dialogs' listeners read those fields
 * at click time, so onReplyClicked must run before showReplyMenu. A delete posts a request; on
 * success it removes the reply from the parent item's list and refreshes the adapter set through
 * setAdapter.
 */
package com.ralvodor.v3.present;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.ralvodor.R;
import com.ralvodor.activity.QuickReplyActivity;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.v3.classlife.ClassLifeAdapter;
import com.ralvodor.v3.classlife.reply.ReplyCallback;
import com.ralvodor.view.dialog.ActionListDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import base.app.util.SharedPrefs;

/**
 * @desc 评论的item的business
 */
public class ReplyPresenter implements ReplyCallback {
    private Context context;
    /**
     * Items of the reply menu. The list is built once with the reply and open-link entries, and
     * the delete entry is added or removed on each show.
     */
    private ArrayList<String> menuItems;

    private ActionListDialog replyDialog;

    private ActionListDialog deleteDialog;

    /**
     * Position of the tapped item, passed on to the quick-reply screen.
     */
    private int position;

    /**
     * Must be set through setAdapter before a delete succeeds, because the success handler calls
     * notifyDataSetChanged on it.
     */
    private ClassLifeAdapter adapter;

    private ClassChatItemDataBean.ReplyData replyData;

    /**
     * Link found in the tapped comment; when it is empty, the no-link path is taken.
     */
    private String content;

    /**
     * Created together with the delete dialog and given fresh ids each time that dialog is shown.
     */
    private DeleteClickListener deleteListener;

    private ClassChatItemDataBean classChatItem;

    /**
     * The current user owns the comment when the stored openid equals its memberid. Without a
     * link, the user's own comments get only the delete menu and other people's comments open
     * quick reply directly. With a link, the reply menu is shown instead.
     */
    @Override
    public void onReplyClicked(int position, Context context, String checkinid, String timelineid, ClassChatItemDataBean.ReplyData replyData, ClassChatItemDataBean classChatItem) {
        this.position = position;
        this.context = context;
        String content = replyData.content;//评论的所有内容
        this.content = ParseUtil.findUrl(content);
        this.replyData = replyData;
        this.classChatItem = classChatItem;
        if (TextUtils.isEmpty(this.content)) {
            String openid = SharedPrefs.getString("openid", "");
            if (openid.equals(replyData.memberid)) {
                //删除评论
                showDeleteMenu(context, replyData.checkinid, replyData.replyid);
            } else {
                openQuickReply(position, context, replyData.replyid, replyData.nick, checkinid, timelineid, replyData);
            }
        } else {
            showReplyMenu();
        }
    }

    @Override
    public void openChatWithQuoted(Context context, String checkinid, String timelineid, ClassChatItemDataBean.ReplyData replyData) {
        // Builds the same extras as openChatWithMember but for the quoted person; the member id is
        // sent both as a string and, parsed to a long, in the bundle.
        Intent intent = new Intent();
        intent.putExtra("targetid", replyData.quotememberid);
        intent.putExtra("showName", replyData.quotename);
        intent.putExtra("intent_imid", replyData.quoteimid);
        intent.putExtra("intent_mtype", replyData.quotemtype);
        intent.putExtra("checkinid", checkinid);
        Bundle bd = new Bundle();
        bd.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(replyData.quotememberid));
        bd.putString("INTENT_USER_NAME", replyData.quotename);
        intent.putExtras(bd);
        IntentHelper.prepareChatIntent(context, intent);
        context.startActivity(intent);
    }

    @Override
    public void openChatWithMember(Context context, String checkinid, String timelineid, ClassChatItemDataBean.ReplyData replyData) {
        Intent intent = new Intent();
        intent.putExtra("targetid", replyData.memberid);
        intent.putExtra("showName", replyData.nick);
        intent.putExtra("intent_imid", replyData.imid);
        intent.putExtra("intent_mtype", replyData.mtype);
        intent.putExtra("checkinid", checkinid);
        Bundle bd = new Bundle();
        bd.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(replyData.memberid));
        bd.putString("INTENT_USER_NAME", replyData.nick);
        intent.putExtras(bd);
        IntentHelper.prepareChatIntent(context, intent);
        context.startActivity(intent);
    }

    public void setAdapter(ClassLifeAdapter adapter) {
        this.adapter = adapter;
    }


    /**
     * Keeps the ids in public fields instead of capturing them, because one instance serves the
     * reused delete dialog and is updated before each show. Position 0 is its only entry.
     */
    private class DeleteClickListener extends ActionListDialog.ItemClickListener {
        public String checkinId;
        public String replyId;

        @Override
        public void onItemClick(View v, int position) {
            switch (position) {
                case 0://删除--确认
                    deleteReply(v.getContext(), checkinId, replyId);
                    break;
            }
        }
    }


    /**
     * The dialog and its list are created on first use, and later calls reuse them. The listener
     * reads replyData, content and classChatItem when clicked, so it always acts on the last
     * tapped comment.
     */
    private void showReplyMenu() {
        if (this.replyDialog == null) {
            this.replyDialog = new ActionListDialog(context);
            menuItems = new ArrayList<String>(3);
            menuItems.add(context.getString(R.string.reply));
            menuItems.add(context.getString(R.string.webview_openurl));
            replyDialog.setOnItemClickListener(new ActionListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View v, int position) {
                    switch (position) {
                        case 0://回复
                            openQuickReply(ReplyPresenter.this.position, context, replyData.replyid, replyData.nick, classChatItem.checkinid, classChatItem.timelineid, replyData);
                            break;
                        case 1://打开链接
                            UrlRouter.open(context, content);
                            break;
                        // Position 2 exists only when the delete entry has been appended for the
                        // user's own comment.
                        case 2://删除
                            if (replyData != null) {
                                deleteReply(context, replyData.checkinid, replyData.replyid);
                            }
                            break;
                    }
                }
            });
        }
        String deleteString = context.getString(R.string.delete);
        // Example: for the user's own comment the menu is reply, open link, delete; for someone
        // else's it is reply, open link.
        if (SharedPrefs.getString("openid", "").equals(replyData.memberid)) {//自己的评论
            if (!menuItems.contains(deleteString)) {
                menuItems.add(deleteString);
            }
        } else {
            if (menuItems.contains(deleteString)) {
                menuItems.remove(deleteString);
            }
        }
        replyDialog.setItems(menuItems);
        replyDialog.show();
    }


    /**
     * The dialog is created once, with the context of the first call.
     */
    private void showDeleteMenu(Context context, String checkinid, String replyid) {
        if (this.deleteDialog == null) {
            deleteDialog = new ActionListDialog(context);
            ArrayList<String> menuItems = new ArrayList<String>(1);
            menuItems.add(context.getString(R.string.delete));
            deleteDialog.setItems(menuItems);
            deleteListener = new DeleteClickListener();
            deleteDialog.setOnItemClickListener(deleteListener);
        }
        // The ids are refreshed on every call so the shared listener deletes the reply just
        // tapped.
        deleteListener.checkinId = checkinid;
        deleteListener.replyId = replyid;
        deleteDialog.show();
    }


    /**
     * 删除评论
     */
    private void deleteReply(final Context context, String checkinid, String replyid) {
        RequestParams rp = new RequestParams();
        // The context is cast to Activity for the loading indicator, so callers must pass an
        // Activity.
        rp.setShowLoading((Activity) context, true);
        rp.put("checkinid", checkinid);
        rp.put("replyid", replyid);
        HttpManager.getInstance().request(R.string.parent_reply_delete, rp, new HttpCallback() {

            @Override
            public void onSuccess(int requestCode, String response) {
                switch (requestCode) {
                    case R.string.parent_reply_delete:
                        BaseBean dc = JsonUtil.fromJson(response.toString(), BaseBean.class);
                        // Only errcode 0 counts as success. Any other code, or a null parse
                        // result, leaves the list unchanged and shows no message.
                        if (null != dc && dc.errcode == 0) {
                            ToastUtil.show(context, context.getString(R.string.delete_success));
                            //刷新当前数据
                            if (classChatItem != null && classChatItem.reply_data != null) {
                                if (replyData != null) {
                                    // Removes the reply object stored by the last onReplyClicked
                                    // from the item's list, then redraws the list.
                                    classChatItem.reply_data.remove(replyData);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onProgress(int requestCode, float percent) {

            }

            @Override
            public void onFailure(int requestCode, Throwable error) {
            }

            @Override
            public void onCancel(int requestCode) {
            }
        });
    }


    /**
     * Records an analytics event, then opens the quick-reply screen with the reply and timeline
     * ids, the reply itself and the list position.
     */
    private void openQuickReply(int position, final Context context, String replyid, String nick, String checkinid, String timelineid, ClassChatItemDataBean.ReplyData replyData) {
        MobclickAgent.onEvent(context, "CLK_TRND_QUICK_REPLY");
        Intent intent = new Intent();
        intent.setClass(context, QuickReplyActivity.class);
        intent.putExtra("replyid", replyid);
        intent.putExtra("nick", nick);
        intent.putExtra("checkinid", checkinid);
        intent.putExtra("timelineid", timelineid);
        intent.putExtra("ReplyData", replyData);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

}
