package com.ralvodor.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.activity.LoginActivity;
import com.ralvodor.helper.ChatLoginHelper;

import base.app.util.SharedPrefs;

/**
 * The signed-in user as saved by the login screen: "hasLogin", "accesstoken", "openid" and the
 * login type. Opens the login screen and signs out.
 */
public class LoginHelper {
    /** Nobody is signed in, or only the shared visitor account, which may just browse. */
    public static final int STATE_LOGGED_OUT = 0;
    public static final int STATE_LOGGED_IN = 1;

    public static final int TYPE_ACCOUNT = 0;
    public static final int TYPE_VISITOR = 1;

    public static final int ROLE_PARENT = 1;
    public static final int ROLE_TEACHER = 2;

    /** Tab type passed to the login screen when a screen asks the user to sign in. */
    public static final int TAB_TYPE_DEFAULT = 1;

    private static final String KEY_HAS_LOGIN = "hasLogin";
    private static final String KEY_ACCESS_TOKEN = "accesstoken";
    private static final String KEY_OPEN_ID = "openid";
    private static final String KEY_LOGIN_TYPE = "login_type";
    private static final String KEY_ROLE = "role";
    private static final String VISITOR_MOBILE = "10000000000";

    public static int getLoginState() {
        if (!SharedPrefs.getBoolean(KEY_HAS_LOGIN, false)
                || TextUtils.isEmpty(SharedPrefs.getString(KEY_ACCESS_TOKEN, ""))
                || TextUtils.isEmpty(SharedPrefs.getString(KEY_OPEN_ID, ""))) {
            return STATE_LOGGED_OUT;
        }
        if (getLoginType() == TYPE_VISITOR || VISITOR_MOBILE.equals(SharedPrefs.getString("mobile", ""))) {
            return STATE_LOGGED_OUT;
        }
        return STATE_LOGGED_IN;
    }

    public static boolean isLoggedIn() {
        return getLoginState() == STATE_LOGGED_IN;
    }

    public static boolean needsLogin(Context context) {
        return !isLoggedIn();
    }

    /** The signed-in member's id, or 0 when nobody (or only the visitor) is signed in. */
    public static long getUserId() {
        if (!isLoggedIn()) {
            return 0;
        }
        try {
            return Long.parseLong(SharedPrefs.getString(KEY_OPEN_ID, "").trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int getLoginType() {
        return SharedPrefs.getInt(KEY_LOGIN_TYPE, TYPE_ACCOUNT);
    }

    public static void saveLoginType(Context context, boolean visitor) {
        SharedPrefs.putInt(KEY_LOGIN_TYPE, visitor ? TYPE_VISITOR : TYPE_ACCOUNT);
    }

    public static int getRole() {
        return SharedPrefs.getInt(KEY_ROLE, ROLE_PARENT);
    }

    /** This build is the parents' app. */
    public static boolean isParentVersion() {
        return true;
    }

    public static void startLogin(Context context) {
        startLogin(context, TAB_TYPE_DEFAULT);
    }

    /**
     * Opens the login screen over the current one. tabType chooses the main tab opened after the
     * sign-in; -1 opens it as the first screen (no back button).
     */
    public static void startLogin(Context context, int tabType) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("FRAGMENT_TAB_TYPE", tabType);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Signs out: forgets the token, the member id, the login type and the chat account. The last
     * mobile number stays, so the login screen can fill it in again.
     */
    public static void logout(Context context) {
        SharedPrefs.putBoolean(KEY_HAS_LOGIN, false);
        SharedPrefs.putString(KEY_ACCESS_TOKEN, "");
        SharedPrefs.putString(KEY_OPEN_ID, "");
        SharedPrefs.putInt(KEY_LOGIN_TYPE, TYPE_ACCOUNT);
        ChatLoginHelper.logout(context);
    }
}
