package com.ralvodor.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.util.ConfigUtil;

/** Opens the chat with the app's customer service. */
public class KefuHelper {
    private static final KefuHelper INSTANCE = new KefuHelper();

    public static KefuHelper getInstance() {
        return INSTANCE;
    }

    /** The customer service chat account (manifest meta-data KEFU_IMID). */
    public String getKefuId(Activity activity) {
        String id = ConfigUtil.getMetaData(activity, "KEFU_IMID");
        return TextUtils.isEmpty(id) ? activity.getString(R.string.h3_kefu_imid) : id;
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
        intent.putExtra("showName", activity.getString(R.string.h3_kefu_name));
        intent.putExtra("isKefu", true);
        intent.putExtra("fromLogin", fromLogin);
        IntentHelper.prepareChatIntent(activity, intent);
        activity.startActivity(intent);
    }
}
