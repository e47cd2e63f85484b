package com.ralvodor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens screens by alias instead of by class. Shared code names a screen
 * "com.ralvodor.app.&lt;page&gt;"; each app declares its screens under its own prefix, given to
 * init, e.g. "com.ralvodor.parent.contact.selectgroupmember", as an intent-filter action.
 */
public class AliasUtil {

    private static final String SHARED_PREFIX = "com.ralvodor.app";
    private static String appPrefix = SHARED_PREFIX;

    public static void init(String prefix) {
        appPrefix = prefix;
    }

    /** The intent action that the screen for alias is declared with in this app. */
    private static String resolve(String alias) {
        if (alias != null && alias.startsWith(SHARED_PREFIX + ".")) {
            return appPrefix + alias.substring(SHARED_PREFIX.length());
        }
        return alias;
    }

    /**
     * Opens the screen for alias inside this app, for a result when context is an activity.
     * Returns false when no screen is declared for it.
     */
    public static boolean openPage(Context context, String alias, Bundle extras, int requestCode) {
        Intent intent = new Intent(resolve(alias));
        intent.setPackage(context.getPackageName());
        if (extras != null) {
            intent.putExtras(extras);
        }
        if (context instanceof Activity) {
            return IntentUtil.startActivityForResult((Activity) context, intent, requestCode);
        }
        return IntentUtil.startActivity(context, intent);
    }
}
