/*
 * Runs one chat for ChattingActivity. start() registers this object for chat events, builds the
 * rows of the stored conversation and fills the title, first from the locally kept user and then
 * from the server reply. Outgoing text and pictures share send(), which sets the receiver and adds
 * client info for customer-service accounts. Text passes the behavior's interceptSend check first.
 * Each event for this peer is moved to the main thread, shown to the behavior when it was
 * received, and then reloads the whole list. stop() must follow start() so the listener is
 * removed.
 */
package com.ralvodor.module.chatting.liaoliao;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.ralvodor.R;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.helper.KefuHelper;
import com.ralvodor.module.chatting.liaoliao.contract.ChatBehavior;
import com.ralvodor.module.chatting.liaoliao.contract.ChatModel;
import com.ralvodor.module.chatting.liaoliao.holder.BaseMsgHolder;
import com.ralvodor.sharelibrary.base.ReplyCallback;
import com.ralvodor.sharelibrary.tree.item.TreeItem;
import com.ralvodor.util.ToastUtil;

import easemob.ext.bean.ImageShowBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The chat with one user (chat account imid, member targetId): shows the conversation, reads it,
 * sends text and pictures (the behavior may keep a text back), forwards a message here, and shows
 * what arrives while the screen is open.
 */
public class ChatPresenter implements EMChatManager.EMEventListener {
    private final ChattingActivity activity;
    private final ChatModel model;
    final ChatBehavior behavior;
    private final String imid;
    /**
     * Not final: show() fills it from the user when the intent gave no member id.
     */
    private String targetId;
    final String type;
    /**
     * Read by the activity for the "more" and user-info screens; it stays null until a user is
     * shown.
     */
    String avatar;
    /**
     * Bound to the main looper, so work posted from onEvent can touch views.
     */
    private final Handler main = new Handler(Looper.getMainLooper());

    /**
     * Only stores its arguments; nothing is registered or loaded until start().
     */
    ChatPresenter(ChattingActivity activity, ChatModel model, ChatBehavior behavior, String imid, String targetId, String type) {
        this.activity = activity;
        this.model = model;
        this.behavior = behavior;
        this.imid = imid;
        this.targetId = targetId;
        this.type = type;
    }

    ChatModel model() {
        return model;
    }

    public String getImid() {
        return imid;
    }

    public String getTargetId() {
        return targetId;
    }

    public boolean isSingleChat() {
        return true;
    }

    public boolean isKefuChat() {
        return model.isKefu(imid);
    }

    void start() {
        // Registering before load() means a message that arrives during the first load still
        // triggers a reload through onEvent.
        EMChatManager.getInstance().registerEventListener(this);
        load();
        refreshTarget();
        // The server reply goes through the same show() as the cached user, so it replaces the
        // name and picture. On failure the cached or intent title stays.
        model.requestUserInfo(imid, new ReplyCallback<ChatUser>() {
            @Override
            public void onSuccess(ChatUser user) {
                show(user);
            }

            @Override
            public void onFailure(int code, String message) {
            }
        });
    }

    void stop() {
        // The activity calls this from onDestroy, so events stop once the screen is gone.
        EMChatManager.getInstance().unregisterEventListener(this);
    }

    /** Shows the conversation and reads it. */
    void load() {
        // All stored messages are read again on every call, and the adapter's list is replaced as
        // a whole.
        EMConversation conversation = EMChatManager.getInstance().getConversation(imid);
        List<TreeItem> items = new ArrayList<>();
        for (EMMessage m : conversation.getAllMessages()) {
            // A non-empty "gag" attribute is checked before "qr", so a message carrying both
            // becomes a ban-notice row.
            if (!TextUtils.isEmpty(m.getStringAttribute("gag", null))) {
                items.add(model.createGagItem(m));
            } else if (!TextUtils.isEmpty(m.getStringAttribute("qr", null))) {
                items.add(model.createMpQrItem(m));
            } else {
                items.add(new BaseMsgHolder(m));
            }
        }
        activity.showMessages(items);
        // Marking is skipped when nothing is unread, so the event is posted only when the read
        // state really changed.
        if (conversation.getUnreadMsgCount() > 0) {
            conversation.markAllMessagesAsRead();
            EventBus.post(new ChatNewMessageEvent());
        }
    }

    /** Takes the user's name, picture and member id as the device keeps them. */
    public void refreshTarget() {
        // show() ignores a null user, so a missing local user leaves the title as it was.
        show(model.getChatUser(imid, false));
    }

    private void show(ChatUser user) {
        if (user != null) {
            // A member id that came with the intent is kept; only an empty one is filled from the
            // user.
            if (TextUtils.isEmpty(targetId)) {
                targetId = user.getUserId();
            }
            avatar = user.getHeadIcon();
            activity.chatView.setTitleName(KefuHelper.getInstance().getShowName(activity, user));
        }
    }

    boolean sendText(String text) {
        // Empty text returns false, and the activity then leaves the input as it is.
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
        message.addBody(new TextMessageBody(text));
        // The body is built before the check, so the behavior sees the whole message. A blocked
        // text shows a toast and returns false, which keeps the input filled.
        if (behavior.interceptSend(message, text)) {
            ToastUtil.show(activity, R.string.chat_keyword_blocked);
            return false;
        }
        return send(message);
    }

    boolean sendImage(File file) {
        // Pictures skip interceptSend and go straight to send().
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        message.addBody(new ImageMessageBody(file));
        return send(message);
    }

    private boolean send(EMMessage message) {
        // Every outgoing message is addressed to this chat's account here, whether it is text, a
        // picture or a forward.
        message.setReceipt(imid);
        if (isKefuChat()) {
            // Client info is attached only when the model reports the account as customer service.
            message.setAttribute("client", model.getClientInfo());
        }
        try {
            EMChatManager.getInstance().sendMessage(message);
            // True only means sendMessage returned without an EaseMobException. Such an exception
            // shows a toast and returns false.
            return true;
        } catch (EaseMobException e) {
            ToastUtil.show(activity, R.string.chat_send_fail);
            return false;
        }
    }

    /** Sends a copy of the message (any conversation's) to this user. */
    void forward(String msgId) {
        // The id may belong to any conversation. An unknown id, or a body that is neither picture
        // nor text, sends nothing.
        EMMessage message = EMChatManager.getInstance().getMessage(msgId);
        if (message != null && message.getBody() instanceof ImageMessageBody) {
            // A picture is sent again from its local file path. Text goes through sendText, so the
            // empty check and interception apply to forwards too.
            sendImage(new File(((ImageMessageBody) message.getBody()).getLocalUrl()));
        } else if (message != null && message.getBody() instanceof TextMessageBody) {
            sendText(((TextMessageBody) message.getBody()).getMessage());
        }
    }

    /** Puts the notice of the user's speaking ban into the conversation. */
    public void sendGagNotice() {
        // The notice is built as a message received from this account and delivered locally with
        // the "gag" attribute. load() turns it into a ban row and onEvent keeps it from the
        // behavior.
        EMMessage notice = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        notice.setFrom(imid);
        notice.addBody(new TextMessageBody(activity.getString(R.string.chat_gag_tip)));
        notice.setAttribute("gag", "1");
        EMChatManager.getInstance().deliverMessage(notice);
    }

    /** Shows the pictures of the conversation large, from the one tapped. */
    void showImages(EMMessage tapped) {
        ArrayList<ImageShowBean> pics = new ArrayList<>();
        // The index among the pictures only, not among all messages. Example: text, picture A,
        // text, picture B tapped gives pics [A, B] and position 1. If no id matches, it stays 0.
        int position = 0;
        for (EMMessage m : EMChatManager.getInstance().getConversation(imid).getAllMessages()) {
            if (m.getBody() instanceof ImageMessageBody) {
                if (m.getMsgId().equals(tapped.getMsgId())) {
                    position = pics.size();
                }
                ImageShowBean pic = new ImageShowBean();
                pic.localPath = ((ImageMessageBody) m.getBody()).getLocalUrl();
                pic.remoteUrl = ((ImageMessageBody) m.getBody()).getRemoteUrl();
                pics.add(pic);
            }
        }
        behavior.showBigImages(pics, position);
    }

    @Override
    public void onEvent(final EMMessage message) {
        // The peer is the sender for received messages and the receiver for sent ones. Events of
        // other conversations stop here.
        String peer = message.getDirect() == EMMessage.Direct.RECEIVE ? message.getFrom() : message.getTo();
        if (!imid.equals(peer)) {
            return;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                // Only received messages without a "gag" attribute reach the behavior. The type
                // string is the enum name, such as "TXT".
                if (message.getDirect() == EMMessage.Direct.RECEIVE && message.getStringAttribute("gag", null) == null) {
                    behavior.checkReceived(message);
                    if (message.getBody() instanceof TextMessageBody) {
                        behavior.onTextMessage((TextMessageBody) message.getBody(), message.getType().name());
                    } else if (message.getBody() instanceof ImageMessageBody) {
                        behavior.onImageMessage((ImageMessageBody) message.getBody());
                    }
                }
                // Every event of this chat reloads the list, whether the message was sent or
                // received.
                load();
            }
        });
    }
}
