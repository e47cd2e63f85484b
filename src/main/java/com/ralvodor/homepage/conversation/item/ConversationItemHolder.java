package com.ralvodor.homepage.conversation.item;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.adapter.ChatHomeAdapter;
import com.ralvodor.bean.ChatUser;

/**
 * A conversation row: the content (as the messages tab shows a chat) one screen wide, the delete
 * button beyond it, revealed by scrolling contentLayout left.
 */
public class ConversationItemHolder extends RecyclerView.ViewHolder {
    public final LinearLayout contentLayout;
    public final TextView deleteButton;

    public ConversationItemHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_conversation, parent, false));
        contentLayout = itemView.findViewById(R.id.ll_content);
        deleteButton = itemView.findViewById(R.id.tv_delete);
        contentLayout.getChildAt(0).getLayoutParams().width = parent.getResources().getDisplayMetrics().widthPixels;
    }

    public void bind(ChatUser user) {
        contentLayout.scrollTo(0, 0);
        ChatHomeAdapter.bind(itemView.getContext(), contentLayout.getChildAt(0), user);
    }
}
