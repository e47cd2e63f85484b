/*
 * A chat row for one EMMessage. bindView aligns the row by direction, prints the message time, and
 * shows either the picture from its local file or the text. It casts the context to
 * ChattingActivity so that a tap or long press reaches the screen's onImageClick and
 * onMessageLongClick. Both views have their visibility set on each bind, so a reused row never
 * keeps the other message's kind.
 */
package com.ralvodor.module.chatting.liaoliao.holder;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.imageloader.ImageLoader;
import com.ralvodor.R;
import com.ralvodor.module.chatting.liaoliao.ChattingActivity;
import com.ralvodor.sharelibrary.tree.adpater.TreeViewHolder;
import com.ralvodor.sharelibrary.tree.item.TreeItem;

import java.io.File;
import java.util.Date;

/**
 * A chat message row: its time and its text or picture, on the left when it came from the other
 * user, on the right when sent. A tap on a picture shows it large; a long press offers to forward.
 */
public class BaseMsgHolder extends TreeItem<EMMessage> {

    public BaseMsgHolder(EMMessage msg) {
        super(msg);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_item_msg;
    }

    @Override
    public void bindView(TreeViewHolder holder) {
        final EMMessage msg = getData();
        // Rows must live in a ChattingActivity, or this cast throws.
        final ChattingActivity activity = (ChattingActivity) holder.getContext();
        LinearLayout root = (LinearLayout) holder.rootView;
        // Received messages sit at the start of the row and sent ones at the end.
        root.setGravity(msg.getDirect() == EMMessage.Direct.RECEIVE ? Gravity.START : Gravity.END);
        ((TextView) root.findViewById(R.id.tv_time)).setText(DateUtils.getTimestampString(new Date(msg.getMsgTime())));
        TextView text = root.findViewById(R.id.tv_content);
        ImageView image = root.findViewById(R.id.iv);
        boolean isImage = msg.getBody() instanceof ImageMessageBody;
        text.setVisibility(isImage ? View.GONE : View.VISIBLE);
        image.setVisibility(isImage ? View.VISIBLE : View.GONE);
        if (isImage) {
            // Shown from the local file path only.
            ImageLoader.displayImage(activity, new File(((ImageMessageBody) msg.getBody()).getLocalUrl()), image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onImageClick(msg);
                }
            });
        } else if (msg.getBody() instanceof TextMessageBody) {
            text.setText(((TextMessageBody) msg.getBody()).getMessage());
        } else {
            text.setText("");
        }
        View.OnLongClickListener longClick = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                activity.onMessageLongClick(msg);
                // Returning true consumes the long press.
                return true;
            }
        };
        // Both views share the listener, so the forward offer works for text and pictures alike.
        text.setOnLongClickListener(longClick);
        image.setOnLongClickListener(longClick);
    }
}
