/*
 * Starts push and chat at most once per process: the first call with a non-null context registers
 * and turns on push, then starts chat unless ChatLoginHelper already has.
 */
package com.ralvodor.sdk;

import android.content.Context;

import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.igexin.PushHelper;

/** Starts the outside services the first screen needs: push messages and chat. */
public class SdkInitializer {
    private static boolean done;

    public static synchronized void init(Context context) {
        if (done || context == null) {
            return;
        }
        done = true;
        Context app = context.getApplicationContext();
        PushHelper.register(app);
        PushHelper.turnOn(app);
        if (!ChatLoginHelper.sdkInitialized) {
            ChatLoginHelper.initSdk(app, true);
        }
    }
}
