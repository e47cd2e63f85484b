package com.ralvodor.module.chatting.liaoliao.contract;

import com.easemob.chat.EMMessage;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.module.chatting.menu.bean.ChatMenuItem;
import com.ralvodor.sharelibrary.base.ReplyCallback;
import com.ralvodor.sharelibrary.tree.item.TreeItem;

import java.util.List;

/** What the chat screen asks the app for: users, client facts, special rows, the menu. */
public interface ChatModel {
    ChatUser getChatUser(String imid, boolean isNew);

    /** Sent with messages to customer service. */
    String getClientInfo();

    String getExtraInfo();

    ChatUser getUserByMessage(EMMessage msg);

    boolean isKefu(String id);

    /** The row of a ban notice. */
    TreeItem createGagItem(EMMessage message);

    /** The row of a public account's question (attribute "qr"). */
    TreeItem createMpQrItem(EMMessage message);

    /** The peer's member info, from the server. */
    void requestUserInfo(String imid, ReplyCallback<ChatUser> callback);

    void loadInfo(String id, HttpCallback callback);

    List<ChatMenuItem> getMenuItems();
}
