// Stand-in for the push SDK's GTIntentService: an IntentService to which PushManager hands the
// client id, pass-through messages, the online state and command results, one intent each; the
// app's subclass overrides the callbacks (they run on the service's worker thread).
package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends IntentService {
    static final String EXTRA_KIND = "com.igexin.sdk.kind";
    static final String EXTRA_VALUE = "com.igexin.sdk.value";
    static final int KIND_PID = 1;
    static final int KIND_CLIENT_ID = 2;
    static final int KIND_MESSAGE = 3;
    static final int KIND_ONLINE = 4;
    static final int KIND_COMMAND = 5;

    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // The callbacks fire only for intents that this stub's PushManager starts with these two
        // extras, and an unknown kind is dropped; the Getui SDK instead calls them with data from
        // its push server.
        switch (intent.getIntExtra(EXTRA_KIND, 0)) {
            case KIND_PID:
                onReceiveServicePid(this, intent.getIntExtra(EXTRA_VALUE, 0));
                break;
            case KIND_CLIENT_ID:
                onReceiveClientId(this, intent.getStringExtra(EXTRA_VALUE));
                break;
            case KIND_MESSAGE:
                onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(EXTRA_VALUE));
                break;
            case KIND_ONLINE:
                onReceiveOnlineState(this, intent.getBooleanExtra(EXTRA_VALUE, false));
                break;
            case KIND_COMMAND:
                onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra(EXTRA_VALUE));
                break;
            default:
                break;
        }
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage message);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);
}
