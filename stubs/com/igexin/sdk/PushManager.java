// Stand-in for the push SDK's PushManager: a client id generated once and kept in
// SharedPreferences, push on/off, and the hand-over to the app's GTIntentService of what the push
// server would send (client id, online state, pass-through messages, feedback results).
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.Serializable;
import java.util.UUID;

public class PushManager {
    private static final String TAG = "PushManager";
    private static final String PREFS = "push_sdk";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_PUSH_ON = "push_on";
    private static PushManager instance;

    private Context appContext;
    private Class<? extends GTIntentService> intentService;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Starts the push SDK: keeps a client id for this install and starts the app's push service. */
    public synchronized void initialize(Context context, Class<? extends Service> userPushService) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        SharedPreferences prefs = prefs();
        if (!prefs.contains(KEY_CLIENT_ID)) {
            String cid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_CLIENT_ID, cid).apply();
        }
        if (userPushService != null) {
            try {
                appContext.startService(new Intent(appContext, userPushService));
            } catch (RuntimeException e) {
                Log.w(TAG, "cannot start " + userPushService.getName(), e);
            }
        }
        if (intentService != null) {
            announce();
        }
    }

    /** The app's service that receives the push callbacks. */
    public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        intentService = service;
        if (appContext == null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (isInitialized()) {
            announce();
        }
    }

    /** The client id of this install, or null before initialize. */
    public synchronized String getClientid(Context context) {
        Context c = appContext != null ? appContext : context.getApplicationContext();
        return c.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_CLIENT_ID, null);
    }

    public synchronized void turnOnPush(Context context) {
        setPushOn(context, true);
    }

    public synchronized void turnOffPush(Context context) {
        setPushOn(context, false);
    }

    public synchronized boolean isPushTurnedOn(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_PUSH_ON, true);
    }

    /** Tells the push server what became of a message; the result comes back as a command result. */
    public synchronized boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (!isInitialized() || TextUtils.isEmpty(taskid) || TextUtils.isEmpty(messageid)) {
            return false;
        }
        Log.d(TAG, "feedback task=" + taskid + " message=" + messageid + " action=" + actionid);
        send(GTIntentService.KIND_COMMAND, new GTCmdMessage(GTCmdMessage.FEEDBACK, appId(),
                getClientid(context), appContext.getPackageName()));
        return true;
    }

    /**
     * What the push server does when a pass-through message arrives for this device: hands it to
     * the registered GTIntentService. False when push is off or nothing can receive it.
     */
    public synchronized boolean deliverMessage(Context context, String taskId, String messageId, byte[] payload) {
        if (!isInitialized() || intentService == null || !isPushTurnedOn(appContext)) {
            return false;
        }
        GTTransmitMessage message = new GTTransmitMessage(appId(), taskId, messageId, payload,
                appContext.getPackageName(), getClientid(context));
        send(GTIntentService.KIND_MESSAGE, message);
        return true;
    }

    private void setPushOn(Context context, boolean on) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_PUSH_ON, on).apply();
        if (isInitialized()) {
            send(GTIntentService.KIND_ONLINE, on);
        }
    }

    private void announce() {
        send(GTIntentService.KIND_PID, Process.myPid());
        send(GTIntentService.KIND_CLIENT_ID, getClientid(appContext));
        send(GTIntentService.KIND_ONLINE, isPushTurnedOn(appContext));
    }

    private void send(int kind, Serializable value) {
        if (intentService == null || appContext == null) {
            return;
        }
        Intent intent = new Intent(appContext, intentService);
        intent.putExtra(GTIntentService.EXTRA_KIND, kind);
        intent.putExtra(GTIntentService.EXTRA_VALUE, value);
        try {
            appContext.startService(intent);
        } catch (RuntimeException e) {
            Log.w(TAG, "cannot reach " + intentService.getName(), e);
        }
    }

    private boolean isInitialized() {
        return appContext != null && prefs().contains(KEY_CLIENT_ID);
    }

    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The push app id from the manifest meta-data PUSH_APPID, else the package name. */
    private String appId() {
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("PUSH_APPID") != null) {
                return String.valueOf(info.metaData.get("PUSH_APPID"));
            }
        } catch (Exception ignored) {
        }
        return appContext.getPackageName();
    }
}
