/*
 * Renders one reply under a class-life post as a single spannable line: the clickable replier
 * name, an optional " 回复 " plus the quoted name, then the reply text with expressions parsed. It
 * also routes taps on those parts. Each part carries a LinkSpan whose listener writes a type code
 * into contentView's R.layout.class_chat_list_item tag before calling onClick. The code is 1 for
 * the replier name, 2 for the quoted name and -1 for the body. handleItemClick reads that code and
 * the bean that bind stored, both from the clicked view. A body tap opens a quick reply, a delete
 * menu or an options menu, depending on whether the text holds a URL and whether the reply's
 * memberid equals the stored openid. A name tap starts a user-profile activity. Each dialog and
 * its listener are built once per holder and reused, with the listener's fields refreshed before
 * every show.
 */
package com.ralvodor.module.classlife;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.view.View;

import com.ralvodor.R;
import com.ralvodor.adapter.BaseViewHolder;
import com.ralvodor.adapter.ClassListAdapter;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.util.ExpressionUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.v3.classlife.ClassLifeAdapter;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.view.TextViewConsume;
import com.ralvodor.view.dialog.ActionListDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import base.app.util.SharedPrefs;

/**
 * 动态下的一条回复
 */

public class ClassReplyHolder extends BaseViewHolder<ClassLifeBean> implements View.OnClickListener {

    /**
     * The one view that shows the whole reply; bind stores the bean on it and the spans write the
     * tapped part's type code on it.
     */
    TextViewConsume contentView;
    /**
     * Adapter position from the last bind, handed to contentListener when replying or deleting.
     */
    int position;
    /**
     * Bean from the last bind; quickReply sets the chosen reply on it before handing it to
     * contentListener.
     */
    private ClassLifeBean lifeBean;
    private ClassListAdapter<ClassLifeBean> adapter;
    /**
     * Set only when setAdapter's first extra argument is a ClassLifeActionListener; the delete
     * paths skip their call while it is null.
     */
    private ClassLifeAdapter.ClassLifeActionListener contentListener;
    private ReplyMenuListener optionsListener;
    /**
     * Labels for optionsDialog: reply and open-link first, then deleteText as a third entry only
     * for the user's own reply, which is why ReplyMenuListener treats position 2 as delete.
     */
    private ArrayList<String> options;
    private ActionListDialog optionsDialog;
    private String deleteText;
    private DeleteMenuListener deleteListener;
    private ActionListDialog deleteDialog;
    /**
     * URL found in the body on the last body tap; the open-link menu item reads it from here.
     */
    String url;
    /**
     * Loaded on first use and shared by every image marker this holder builds, with its intrinsic
     * size cached in imageWidth and imageHeight.
     */
    Drawable replyImage;
    int imageWidth, imageHeight;

    public ClassReplyHolder(View itemView) {
        super(itemView);
        contentView = itemView.findViewById(R.id.text_chatlist2_content);
        // Gives the text view its link movement method so that taps on the spans in its text can
        // reach their click listeners.
        contentView.setMovementMethod(TextViewConsume.LocalLinkMovementMethod.getInstance());
    }

    @Override
    public void setAdapter(ClassListAdapter<ClassLifeBean> adapter, Object... args) {
        // Only the first extra argument is examined; with no arguments, or another type there,
        // contentListener keeps its previous value.
        if (args != null && args.length > 0) {
            if (args[0] instanceof ClassLifeAdapter.ClassLifeActionListener) {
                contentListener = (ClassLifeAdapter.ClassLifeActionListener) args[0];
            }
        }
        this.adapter = adapter;
    }

    @Override
    public void bind(int position, ClassLifeBean data) {
        // The bean travels on the view so handleItemClick gets the item from the clicked view
        // instead of from holder fields.
        contentView.setTag(R.id.tag_container, data);
        this.position = position;
        this.lifeBean = data;

        CharSequence content = buildContent(contentView, data);
        contentView.setText(content);
    }

    private CharSequence buildContent(TextViewConsume contentView, ClassLifeBean data) {
        CharSequence content;
        // A bean without a reply renders as empty text.
        if (data.reply == null) {
            content = "";
        } else {
            ClassChatItemDataBean.ReplyData replyData = data.reply;
            SpannableStringBuilder contentBuilder;
            String text = replyData.content;
            boolean healthReply = false;
            // Every "[图片]" marker is removed from the text and one image span is appended at the
            // end instead; for example "ok[图片]" shows as "ok" followed by the image.
            if (replyData.content != null && replyData.content.contains("[图片]")) {
                healthReply = true;
                text = replyData.content.replace("[图片]", "");
            }
            // buildTitle
            SpannableStringBuilder nameBuilder;
            // With a quoted name the prefix reads "nick 回复 quotename: ", otherwise "nick: "; an
            // empty nick yields an empty builder, so only the separator remains.
            if (!TextUtils.isEmpty(replyData.quotename)) {
                nameBuilder = buildNameSpan(replyData, 1, this).append(" 回复 ").append(buildNameSpan(replyData, 2, this)).append(": ");
            } else {
                nameBuilder = buildNameSpan(replyData, 1, this);
                nameBuilder.append(": ");
            }
            // 设点击标识
            SpannableStringBuilder textBuilder = ExpressionUtil.getInstance(contentView.getContext()).parseExpression(contentView, text);
            // One code -1 span covers the parsed body, so a tap anywhere on the text counts as a
            // body tap; the image is appended afterwards and lies outside it.
            textBuilder.setSpan(createClickSpan(ClassReplyHolder.this, -1), 0, textBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (healthReply) {
                textBuilder.append(buildReplyImage());
            }
            // combine title + content
            contentBuilder = nameBuilder.append(textBuilder);
            content = contentBuilder;
        }
        return content;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default:
                handleItemClick(v);
                break;
        }
    }

    /**
     * Any exception here is logged and otherwise dropped, so the click does nothing. This includes a missing tag, a
     * bean without chatListBean, or an unboxed null layType.
     */
    private void handleItemClick(View v) {
        Context context = v.getContext();
        try {
            ClassLifeBean item = (ClassLifeBean) v.getTag(R.id.tag_container);
            ClassChatItemDataBean dataBean = item.chatListBean.data;
            ClassChatItemDataBean.ReplyData reply = item.reply;
            // The code written by the tapped span: -1 body, 1 replier name, 2 quoted name; any
            // other value matches no case and the click does nothing.
            int layType = (int) v.getTag(R.layout.class_chat_list_item);

            String checkinid = dataBean.checkinid;
            String timelineid = dataBean.timelineid;
            LogUtil.error("expanditem", "===>" + layType + "====");

            switch (layType) {
                case -1:// 消息体
                    // A body with a URL always opens the options menu; without one, the user's own
                    // reply goes to the delete menu and anyone else's to a quick reply.
                    url = ParseUtil.findUrl(reply.content);
                    if (TextUtils.isEmpty(url)) {
                        if (SharedPrefs.getString("openid", "").equals(reply.memberid)) {
                            showDeleteDialog(context, reply, dataBean);
                        } else {
                            quickReply(position, context, timelineid, reply);
                        }
                    } else {
                        showOptionsDialog(dataBean, reply);
                    }
                    break;

                case 1:// 发言人名字
                    // Profile intent for the replier: the id goes in as the targetid string extra
                    // and, through the bundle, as a long parsed from memberid.
                    Intent userInfo = new Intent();
                    userInfo.putExtra("targetid", reply.memberid);
                    userInfo.putExtra("showName", reply.nick);
                    userInfo.putExtra("intent_imid", reply.imid);
                    userInfo.putExtra("intent_mtype", reply.mtype);
                    userInfo.putExtra("checkinid", checkinid);
                    Bundle memberBundle = new Bundle();
                    memberBundle.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(reply.memberid));
                    memberBundle.putString("INTENT_USER_NAME", reply.nick);
                    userInfo.putExtras(memberBundle);

                    IntentHelper.prepareUserIntent(context, userInfo);
                    context.startActivity(userInfo);
                    break;
                case 2:// 被回复人名字
                    // The same profile intent, built from the quoted member's fields instead of
                    // the replier's.
                    userInfo = new Intent();
                    userInfo.putExtra("targetid", reply.quotememberid);
                    userInfo.putExtra("showName", reply.quotename);
                    userInfo.putExtra("intent_imid", reply.quoteimid);
                    userInfo.putExtra("intent_mtype", reply.quotemtype);
                    userInfo.putExtra("checkinid", checkinid);
                    memberBundle = new Bundle();
                    memberBundle.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(reply.quotememberid));
                    memberBundle.putString("INTENT_USER_NAME", reply.quotename);
                    userInfo.putExtras(memberBundle);

                    IntentHelper.prepareUserIntent(context, userInfo);
                    context.startActivity(userInfo);
                    break;
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    /**
     * Logs the quick-reply analytics event, makes the given reply the bean's current reply, then
     * asks contentListener to start a reply with the post data, the bean and the bound position.
     */
    public void quickReply(int position, Context context, String timelineid, ClassChatItemDataBean.ReplyData reply) {
        MobclickAgent.onEvent(context, "CLK_TRND_QUICK_REPLY");
        this.lifeBean.reply = reply;
        contentListener.onReplyClick(context, this.lifeBean.chatListBean.data, this.lifeBean, this.position);
    }

    /**
     * which picks the name and doubles as the span's click code: 1 gives reply.nick and 2 gives
     * reply.quotename.
     */
    private SpannableStringBuilder buildNameSpan(ClassChatItemDataBean.ReplyData reply, int which, ClassReplyHolder holder) {
        String nick = which == 1 ? reply.nick : reply.quotename;

        SpannableStringBuilder title;
        if (nick == null || nick.length() == 0) {
            title = new SpannableStringBuilder();
        } else {
            title = new SpannableStringBuilder(nick);
            title.setSpan(createClickSpan(holder, which), 0, nick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Presets the type tag; the span's listener rewrites it on every tap, so a click
            // always sees the code of the span that was tapped.
            holder.contentView.setTag(R.layout.class_chat_list_item, which);
        }
        return title;
    }

    /**
     * all the span interact the same {@link ClassReplyHolder}. This is why hold {@link ClassReplyHolder#contentView}
     */
    private LinkSpan createClickSpan(ClassReplyHolder holder, int i) {
        return new LinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must come before onClick, because handleItemClick decides what was tapped only
                // from this tag.
                holder.contentView.setTag(R.layout.class_chat_list_item, i);
                holder.onClick(view);
            }
        }, i);
    }

    /**
     * Treat reply image as an ImageSpan.
     *
     * @return the SpannableString to be appended to {@link ClassReplyHolder#contentView}
     */
    private SpannableString buildReplyImage() {
        Context context = itemView.getContext();
        // Loaded once per holder; later markers reuse the drawable and the cached intrinsic size.
        if (replyImage == null) {
            replyImage = context.getResources().getDrawable(R.drawable.item_reply_img);
            imageWidth = replyImage.getIntrinsicWidth();
            imageHeight = replyImage.getIntrinsicHeight();
        }
        int height = (int) context.getResources().getDimension(R.dimen.class_reply_iamge_size);
        // Keeps the aspect ratio at the dimension-resource height; for example a 60x40 drawable
        // with a 20px height becomes 30x20, with integer division truncating.
        int width = (imageWidth * height) / imageHeight;
        replyImage.setBounds(0, 0, width, height);
        ImageSpan span = new ImageSpan(replyImage, DynamicDrawableSpan.ALIGN_BASELINE);

        // A single space carries the ImageSpan, so the image takes one character position in the
        // text.
        SpannableString spannableString = new SpannableString(" ");
        spannableString.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }


    private void showOptionsDialog(ClassChatItemDataBean data, ClassChatItemDataBean.ReplyData reply) {
        Context context = itemView.getContext();
        // The first call builds the dialog, its labels and its listener; later calls only refresh
        // the listener's fields and the delete entry.
        if (optionsDialog == null) {
            optionsDialog = new ActionListDialog(context);
            options = new ArrayList<>(2);
            options.add(context.getString(R.string.reply));
            options.add(context.getString(R.string.webview_openurl));
            deleteText = context.getString(R.string.delete);
            optionsListener = new ReplyMenuListener();
            optionsDialog.setOnItemClickListener(optionsListener);
            optionsDialog.setItems(options);
        }

        optionsListener.data = data;
        optionsListener.context = context;
        optionsListener.reply = reply;

        // Delete is offered only for the user's own reply; the contains checks stop a reused list
        // from gaining a second delete entry or failing a removal.
        if (SharedPrefs.getString("openid", "").equals(reply.memberid)) {
            if (!options.contains(deleteText)) {
                options.add(deleteText);
            }
        } else {
            if (options.contains(deleteText))
                options.remove(deleteText);
        }
        optionsDialog.show();
    }

    private void showDeleteDialog(Context context, ClassChatItemDataBean.ReplyData reply, ClassChatItemDataBean data) {
        // Built on the first call with its single delete entry, then reused.
        if (deleteDialog == null) {
            deleteDialog = new ActionListDialog(context);
            ArrayList<String> buttons = new ArrayList<>(1);
            buttons.add(context.getString(R.string.delete));
            deleteDialog.setItems(buttons);
            deleteListener = new DeleteMenuListener();
            deleteDialog.setOnItemClickListener(deleteListener);
        }

        // Overwritten on every show so the reused listener acts on the reply just tapped.
        deleteListener.context = context;
        deleteListener.reply = reply;
        deleteListener.data = data;

        deleteDialog.show();
    }

    /**
     * When the item above is isCornerTop and the one below is isCornerBottom, it removes three
     * entries, position-1 to position+1, by deleting index position-1 three times, since each
     * removal shifts the rest down. Otherwise it removes only position. Exceptions are logged, and
     * the adapter is refreshed in both cases.
     */
    public void removeItem(int position) {
        try {
            List<ClassLifeBean> list = adapter.getItems();
            if (adapter.getItem(position - 1).isCornerTop
                    && adapter.getItem(position + 1).isCornerBottom) {
                list.remove(position - 1);
                list.remove(position - 1);
                list.remove(position - 1);
            } else {
                list.remove(position);
            }
        } catch (Exception e) {
            LogUtil.error(e);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Menu positions follow the options list: 0 replies, 1 opens the saved url, and 2, present
     * only for the user's own reply, asks contentListener to delete it.
     */
    private class ReplyMenuListener extends ActionListDialog.ItemClickListener {
        public ClassChatItemDataBean.ReplyData reply;
        public ClassChatItemDataBean data;
        public Context context;

        @Override
        public void onItemClick(View view, int position) {
            switch (position) {
                case 0:
                    /*
                     * 0- 回复
                     */
                    if (reply != null) {
                        quickReply(ClassReplyHolder.this.position, context, data.timelineid, reply);
                    }
                    break;
                case 1:
                    // 1. 打开链接
                    UrlRouter.open(context, url);
                    break;
                case 2:
                    // 2. 删除
                    if (reply != null) {
                        if (contentListener != null) {
                            contentListener.onDeleteReply(ClassReplyHolder.this, ClassReplyHolder.this.position, reply.checkinid, reply.replyid, reply, data);// 删除
                        }
                    }
                    break;
            }
        }
    }

    /**
     * One-entry menu: position 0 asks contentListener, if set, to delete the reply stored in this
     * listener.
     */
    private class DeleteMenuListener extends ActionListDialog.ItemClickListener {
        public ClassChatItemDataBean.ReplyData reply;
        public ClassChatItemDataBean data;
        public Context context;

        @Override
        public void onItemClick(View view, int position) {
            switch (position) {
                case 0:
                    /*
                     * 0- 删除
                     */
                    if (contentListener != null) {
                        contentListener.onDeleteReply(ClassReplyHolder.this, ClassReplyHolder.this.position, reply.checkinid, reply.replyid, reply, data);
                    }
                    break;
            }
        }
    }
}
