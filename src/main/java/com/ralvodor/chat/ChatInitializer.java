package com.ralvodor.chat;

import android.content.Context;

import com.ralvodor.helper.ChatLoginHelper;

/** Sets up chat when the app starts, signing in again with the kept chat account. */
public class ChatInitializer {

    public static void init(Context context) {
        ChatLoginHelper.initSdk(context, true);
    }
}
