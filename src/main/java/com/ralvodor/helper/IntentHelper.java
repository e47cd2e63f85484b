package com.ralvodor.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Points intents at the app's main screens. The callers fill in the extras; these methods set the
 * target (by class name, so the screens need not be built with their callers).
 */
public class IntentHelper {
    /** The main screen. Extra "Class" picks its tab (ClassHome, Community, ChatHome, UserHome). */
    public static final String MAIN_SCREEN = "com.ralvodor.fragment.ClassGuideFragmentAty";
    /** A member's home page; reads "targetid", "showName", "intent_imid"... */
    public static final String USER_HOME_SCREEN = "com.ralvodor.activity.UserHomeShowAty";
    /** The one-to-one chat screen; reads "targetid", "showName", "intent_imid"... */
    public static final String CHAT_SCREEN = "com.ralvodor.module.chatting.ChattingParentActivity";

    private static boolean kickedOff;
    private static boolean loggedOut;

    /**
     * Records how the last session ended, passed to the main screen as the extras "kickoff" and
     * "logout". A finished sign-in sets both to false.
     */
    public static void setState(boolean kickedOff, boolean loggedOut) {
        IntentHelper.kickedOff = kickedOff;
        IntentHelper.loggedOut = loggedOut;
    }

    /** Targets the main screen, brought to the front over the screens opened on top of it. */
    public static void prepareMainIntent(Context context, Intent intent) {
        target(context, intent, MAIN_SCREEN);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (kickedOff) {
            intent.putExtra("kickoff", true);
        }
        if (loggedOut) {
            intent.putExtra("logout", true);
        }
    }

    public static void prepareUserIntent(Context context, Intent intent) {
        target(context, intent, USER_HOME_SCREEN);
    }

    public static void prepareChatIntent(Context context, Intent intent) {
        target(context, intent, CHAT_SCREEN);
    }

    private static void target(Context context, Intent intent, String className) {
        if (context == null || intent == null) {
            return;
        }
        intent.setClassName(context.getPackageName(), className);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }
}
