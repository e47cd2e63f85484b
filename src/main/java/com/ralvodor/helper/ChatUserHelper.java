package com.ralvodor.helper;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.bean.ChatUser;
import com.ralvodor.db.dao.ChatUserDao;

/** Finds the chat contact of a chat account. */
public class ChatUserHelper {
    private static final ChatUserHelper INSTANCE = new ChatUserHelper();

    public static ChatUserHelper getInstance() {
        return INSTANCE;
    }

    /**
     * The contact the store keeps for the account; when there is none, a new contact carrying the
     * account only if isNew, else null.
     */
    public ChatUser getChatUser(Context context, String imid, boolean isNew) {
        ChatUserDao dao = ChatLoginHelper.getChatUserDao(context);
        ChatUser user = dao == null ? null : dao.findByImid(imid);
        if (user == null && isNew) {
            user = new ChatUser();
            user.setHuanxinId(imid);
        }
        return user;
    }

    /** Opens the chat with the user. */
    public static void openChat(Context context, ChatUser user) {
        Intent intent = new Intent();
        IntentHelper.prepareChatIntent(context, intent);
        intent.putExtra("userId", user.getHuanxinId());
        intent.putExtra("targetid", user.getUserId());
        intent.putExtra("showName", KefuHelper.getInstance().getShowName(context, user));
        intent.putExtra("toAvatar", user.getHeadIcon());
        context.startActivity(intent);
    }
}
