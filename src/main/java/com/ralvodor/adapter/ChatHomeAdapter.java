package com.ralvodor.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.imageloader.ImageLoader;
import com.ralvodor.R;
import com.ralvodor.bean.ChatItemBean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.helper.KefuHelper;

import java.util.Date;
import java.util.List;

/**
 * The messages tab: a fixed row (ChatItemBean: class, community, public account) or a chat, each
 * with its picture, name, newest message, its time and the unread count.
 */
public class ChatHomeAdapter extends BaseAdapter {
    private final Context context;
    private final List<ChatUser> rows;

    public ChatHomeAdapter(Context context, List<ChatUser> rows) {
        this.context = context;
        this.rows = rows;
    }

    /** The text a chat row shows for the message. */
    public static String preview(Context context, EMMessage message) {
        if (message == null) {
            return "";
        }
        return message.getBody() instanceof TextMessageBody ? ((TextMessageBody) message.getBody()).getMessage()
                : context.getString(R.string.chat_picture);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public ChatUser getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_chat_home, parent, false);
        }
        bind(context, view, rows.get(position));
        return view;
    }

    /** Shows the row in a view of layout item_chat_home. */
    public static void bind(Context context, View view, ChatUser row) {
        ImageView icon = view.findViewById(R.id.iv_avatar);
        String name;
        String msg;
        long time;
        int unread;
        String photo;
        if (row instanceof ChatItemBean) {
            ChatItemBean item = (ChatItemBean) row;
            name = item.itemName;
            msg = item.itemMsg;
            time = item.itemTime;
            unread = item.itemUnread;
            photo = item.photo;
            icon.setImageResource(item.itemIconRes != 0 ? item.itemIconRes : R.drawable.baby_icon);
        } else {
            EMMessage last = row.getLastMessage();
            name = KefuHelper.getInstance().getShowName(context, row);
            msg = preview(context, last);
            time = last == null ? 0 : last.getMsgTime();
            unread = row.getUnReadMsgCount();
            photo = row.getHeadIcon();
            icon.setImageResource(R.drawable.baby_icon);
        }
        if (!TextUtils.isEmpty(photo)) {
            ImageLoader.displayImage(context, photo, icon);
        }
        ((TextView) view.findViewById(R.id.tv_name)).setText(name);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(msg);
        ((TextView) view.findViewById(R.id.tv_time)).setText(time > 0 ? DateUtils.getTimestampString(new Date(time)) : "");
        TextView count = view.findViewById(R.id.tv_unread);
        count.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        count.setText(String.valueOf(unread));
    }
}
