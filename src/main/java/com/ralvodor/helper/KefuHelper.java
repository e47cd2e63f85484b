package com.ralvodor.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.ralvodor.R;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.util.ConfigUtil;

/** Opens the chat with the app's customer service. */
public class KefuHelper {
    private static final KefuHelper INSTANCE = new KefuHelper();

    public static KefuHelper getInstance() {
        return INSTANCE;
    }

    /** The customer service chat account (manifest meta-data KEFU_IMID). */
    public String getKefuId(Context context) {
        String id = ConfigUtil.getMetaData(context, "KEFU_IMID");
        return TextUtils.isEmpty(id) ? context.getString(R.string.chat_kefu_imid) : id;
    }

    public boolean isKefu(String imid) {
        return !TextUtils.isEmpty(imid) && imid.equals(getKefuId(ConfigUtil.getAppContext()));
    }

    /** The name a chat row shows: the remark name, the nick, customer service's name, the chat account. */
    public String getShowName(Context context, ChatUser user) {
        if (!TextUtils.isEmpty(user.getRemarkname())) {
            return user.getRemarkname();
        }
        if (!TextUtils.isEmpty(user.getNick()) && !user.getNick().equals(user.getHuanxinId())) {
            return user.getNick();
        }
        return isKefu(user.getHuanxinId()) ? context.getString(R.string.chat_kefu_name) : user.getHuanxinId();
    }

    /** Customer service as the sender of the message; null when someone else sent it. */
    public ChatUser getKefuUser(Context context, EMMessage message) {
        if (message == null || !isKefu(message.getFrom())) {
            return null;
        }
        ChatUser user = new ChatUser();
        user.setHuanxinId(message.getFrom());
        user.setNick(context.getString(R.string.chat_kefu_name));
        return user;
    }

    /**
     * Opens the customer service chat. fromLogin marks a chat opened from the login screen, whose
     * user is not signed in yet.
     */
    public void openKefu(Activity activity, boolean fromLogin) {
        if (activity == null) {
            return;
        }
        String kefuId = getKefuId(activity);
        Intent intent = new Intent();
        intent.putExtra("targetid", kefuId);
        intent.putExtra("intent_imid", kefuId);
        intent.putExtra("showName", activity.getString(R.string.chat_kefu_name));
        intent.putExtra("isKefu", true);
        intent.putExtra("fromLogin", fromLogin);
        IntentHelper.prepareChatIntent(activity, intent);
        activity.startActivity(intent);
    }
}
