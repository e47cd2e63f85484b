package com.ralvodor.igexin;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The service the push client runs in (handed to PushManager.initialize). Messages reach the app
 * through {@link GexinIntentService}; this service only keeps the push connection's process
 * alive.
 */
public class GexinPushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
