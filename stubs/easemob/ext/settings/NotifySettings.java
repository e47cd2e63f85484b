// Stand-in for the chat SDK extension's NotifySettings: the user's switches for notifications of
// comments, class news and chats (SharedPreferences "notify_settings", keys "comment", "class",
// "chat"; on unless switched off).
package easemob.ext.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class NotifySettings {
    private final SharedPreferences prefs;

    private NotifySettings(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("notify_settings", Context.MODE_PRIVATE);
    }

    public static NotifySettings getInstance(Context context) {
        return new NotifySettings(context);
    }

    public boolean isCommentNotifyEnabled() {
        return prefs.getBoolean("comment", true);
    }

    public boolean isClassNotifyEnabled() {
        return prefs.getBoolean("class", true);
    }

    public boolean isChatNotifyEnabled() {
        return prefs.getBoolean("chat", true);
    }
}
