// Stand-in for the share SDK's UMShareAPI: keeps the share that is open in the platform's app and
// tells its listener the result when the screen that started it gets onActivityResult.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    /** The request code of the share screen, as the app's onActivityResult sees it. */
    public static final int REQUEST_CODE = 0x5E11;
    private static UMShareAPI instance;

    private SHARE_MEDIA pendingPlatform;
    private UMShareListener pendingListener;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    synchronized void start(Activity activity, Intent intent, SHARE_MEDIA platform, UMShareListener listener) {
        activity.startActivityForResult(intent, REQUEST_CODE);
        pendingPlatform = platform;
        pendingListener = listener;
    }

    /** Called from the screen's onActivityResult: a finished share tells its listener. */
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || pendingPlatform == null) {
            return;
        }
        SHARE_MEDIA platform = pendingPlatform;
        UMShareListener listener = pendingListener;
        pendingPlatform = null;
        pendingListener = null;
        if (listener == null) {
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            listener.onResult(platform);
        } else {
            listener.onCancel(platform);
        }
    }
}
