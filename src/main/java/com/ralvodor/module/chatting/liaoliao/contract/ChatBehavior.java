package com.ralvodor.module.chatting.liaoliao.contract;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.easemob.chat.VoiceMessageBody;

import easemob.ext.bean.ImageShowBean;

import java.util.ArrayList;
import java.util.List;

/** How the app's chat screen acts on what the user does and on what arrives. */
public interface ChatBehavior {
    /** True keeps the message from being sent. */
    boolean interceptSend(EMMessage emMessage, String msg);

    /** A message that arrived; true flags it (it held a keyword). */
    boolean checkReceived(EMMessage message);

    List<Integer> getMenuIds();

    void onTextMessage(TextMessageBody txtBody, String type);

    void onVoiceMessage(VoiceMessageBody voiceBody);

    void onImageMessage(ImageMessageBody imgBody);

    void forward(EMMessage message);

    void openChatMore(String targetId, String imid, String type, String userName, String iconUrl);

    void openUserInfo(String targetId, String imid, String userName, String iconUrl, String type);

    void showBigImages(ArrayList<ImageShowBean> chatpics, int position);
}
