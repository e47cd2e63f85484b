/*
 * Builds the conversations page over one users list that the adapter reads. loadData refills that
 * list from the chats on the device, prepares and sorts it, then notifies the adapter, whose
 * onChanged also shows or hides the empty text. The chat manager's event listener, the owner's
 * event and resume hooks, and deletions all lead to loadData or a plain notify. The listener is
 * registered in the constructor, so the owner must call unregisterConnectionListener when the page
 * goes away, or the manager keeps calling into this view.
 */
package com.ralvodor.homepage.conversation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.ralvodor.R;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.helper.ChatUserHelper;
import com.ralvodor.homepage.conversation.item.ConversationItemHolder;
import com.ralvodor.homepage.conversation.item.OnItemActionListener;
import com.ralvodor.homepage.conversation.view.TouchRemoveRecyclerView;
import com.ralvodor.sharelibrary.event.ContactEvent;
import com.ralvodor.sharelibrary.event.MessageRefreshEvent;
import com.ralvodor.sharelibrary.event.UserEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations page: the chats on the device, newest first; a tap opens the chat, a row
 * swiped left offers to delete the conversation. It loads again when a message is stored.
 */
public class ConversationView implements OnItemActionListener {
    public final View itemView;
    private final Context context;
    private final List<ChatUser> users = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final RecyclerView.Adapter<ConversationItemHolder> adapter = new RecyclerView.Adapter<ConversationItemHolder>() {
        @Override
        public ConversationItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ConversationItemHolder(parent);
        }

        @Override
        public void onBindViewHolder(ConversationItemHolder holder, int position) {
            holder.bind(users.get(position));
        }

        @Override
        public int getItemCount() {
            return users.size();
        }
    };
    /**
     * Registered with the chat manager for its message events. It only posts a reload onto the
     * main looper, so the reload of users and the adapter runs on the main thread rather than on
     * the thread that delivered the event.
     */
    private final EMChatManager.EMEventListener connectionListener = new EMChatManager.EMEventListener() {
        @Override
        public void onEvent(EMMessage message) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    loadData();
                }
            });
        }
    };

    public ConversationView(Context context) {
        this.context = context;
        itemView = LayoutInflater.from(context).inflate(R.layout.conversation_view, null);
        final View empty = itemView.findViewById(R.id.tv_empty);
        TouchRemoveRecyclerView list = itemView.findViewById(R.id.rv_conversation);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setOnItemClickListener(this);
        // notifyDataSetChanged reaches this observer's onChanged, so every loadData and every
        // delete also shows or hides the empty text.
        list.setEmptyObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                empty.setVisibility(users.isEmpty() ? View.VISIBLE : View.GONE);
            }
        });
        list.setAdapter(adapter);
        EMChatManager.getInstance().registerEventListener(connectionListener);
        loadData();
    }

    public void loadData() {
        // The list is rebuilt in place because the adapter reads this same object; the steps run
        // in order (fill, prepare, sort), and only then is the adapter notified.
        users.clear();
        users.addAll(ChatLoginHelper.getRecentUsers(context));
        ChatLoginHelper.prepareUsers(users);
        ChatLoginHelper.sortContacts(users);
        adapter.notifyDataSetChanged();
    }

    public void reloadData() {
        loadData();
    }

    public void onResumeRefresh() {
        loadData();
    }

    /**
     * Only rebinds the rows already in the list; it does not read the conversations from the
     * device again.
     */
    public void onRefreshEvent(RefreshEvent event) {
        adapter.notifyDataSetChanged();
    }

    public void onGroupEvent(MessageRefreshEvent event) {
        loadData();
    }

    public void onMessageEvent(UserEvent event) {
        loadData();
    }

    /** The contact's conversation leaves the list and the device. */
    public void removeConversation(ContactEvent event) {
        // The conversation is cleared on the device first, so the reload that follows no longer
        // lists it.
        EMChatManager.getInstance().clearConversation(event.imid);
        loadData();
    }

    public void unregisterConnectionListener() {
        EMChatManager.getInstance().unregisterEventListener(connectionListener);
    }

    @Override
    public void onItemClick(View view, int position) {
        // An out-of-range position is ignored, such as a negative one or one past the end of a
        // list that shrank since the touch.
        if (position >= 0 && position < users.size()) {
            ChatUserHelper.openChat(context, users.get(position));
        }
    }

    @Override
    public void onDeleteClick(int position) {
        if (position >= 0 && position < users.size()) {
            // The row leaves the list and its conversation is cleared on the device in one step.
            // The list is only notified, not reloaded, and a ChatNewMessageEvent is posted so that
            // others on the event bus learn the conversations changed.
            EMChatManager.getInstance().clearConversation(users.remove(position).getHuanxinId());
            adapter.notifyDataSetChanged();
            EventBus.post(new ChatNewMessageEvent());
        }
    }
}
