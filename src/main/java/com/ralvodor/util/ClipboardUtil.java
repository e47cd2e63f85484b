package com.ralvodor.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;

import com.ralvodor.R;
import com.ralvodor.activity.webview.WebviewAct;
import com.ralvodor.common.AppConstants;
import com.ralvodor.http.HttpManager;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.parseBean.LoginParseBean;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import base.app.util.SharedPrefs;

/**
 * The clipboard (copying, and picking up app links the user copied elsewhere), plus the small
 * jobs of the screens that use it: saving the signed-in user, opening web pages and the login
 * screen, the keyboard, and scrolling a list to the top from its title bar.
 */
public class ClipboardUtil {

    /** Where a link waits for the main screen to open it once it shows. */
    private static final String KEY_PENDING_URL = "MAIN_EXTRAURL";
    private static final String KEY_LAST_CLIP_LINK = "LAST_CLIP_LINK";
    private static final Pattern LINK = Pattern.compile("[a-zA-Z][a-zA-Z0-9+.-]*://[^\\s\"'<>]+");

    /** The text this app put on the clipboard last, which is never taken as an incoming link. */
    private static String lastCopied;

    public static void copy(String text, Context context) {
        if (context == null || text == null) {
            return;
        }
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            lastCopied = text;
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }

    /**
     * Looks for an app link in the clipboard text that came from outside the app, e.g. a shared
     * post pasted into a message. A new one is kept for the main screen to open when it shows
     * ("MAIN_EXTRAURL"); the same link is taken only once.
     */
    public static void checkClipboard(Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm == null || !cm.hasPrimaryClip()) {
            return;
        }
        ClipData clip = cm.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        CharSequence text = clip.getItemAt(0).coerceToText(context);
        if (TextUtils.isEmpty(text) || text.toString().equals(lastCopied)) {
            return;
        }
        Matcher m = LINK.matcher(text);
        while (m.find()) {
            String link = m.group();
            if (UrlRouter.isRouterUrl(link)) {
                if (!link.equals(SharedPrefs.getString(KEY_LAST_CLIP_LINK, ""))) {
                    SharedPrefs.putString(KEY_LAST_CLIP_LINK, link);
                    SharedPrefs.putString(KEY_PENDING_URL, link);
                }
                return;
            }
        }
    }

    /** The query parameters of url, for the web screen's "WebViewParm" extra; values decoded. */
    public static HashMap<String, String> parseWebViewParam(String url) {
        HashMap<String, String> params = new HashMap<>();
        if (TextUtils.isEmpty(url)) {
            return params;
        }
        try {
            Uri uri = Uri.parse(url);
            for (String key : uri.getQueryParameterNames()) {
                String value = uri.getQueryParameter(key);
                params.put(key, value == null ? "" : value);
            }
        } catch (UnsupportedOperationException e) {
            // Not a hierarchical URI, so it has no query.
        }
        return params;
    }

    /** Opens url in the app's web screen; params are handed to the page as "WebViewParm". */
    public static void openWebPage(Context context, String url, boolean encoded, boolean hideMoreButton,
            HashMap<String, String> params) {
        Intent intent = new Intent(context, WebviewAct.class);
        intent.putExtra("weburl", url);
        intent.putExtra("encoded", encoded);
        intent.putExtra("hideMoreBtn", hideMoreButton);
        if (params != null) {
            intent.putExtra("WebViewParm", params);
        }
        IntentUtil.startActivity(context, intent);
    }

    /** Opens the terms of use, a page on the API server. */
    public static void openTerms(Activity activity) {
        Intent intent = new Intent(activity, WebviewAct.class);
        intent.putExtra("weburl", ConfigUtil.getServerUrl(activity) + activity.getString(R.string.terms_path));
        intent.putExtra("encoded", false);
        intent.putExtra("title", activity.getString(R.string.terms_title));
        IntentUtil.startActivity(activity, intent);
    }

    /** Opens the login screen; reason is logged, so a forced login can be traced. */
    public static void startLogin(Context context, String reason) {
        LogUtil.info("login", reason);
        LoginHelper.startLogin(context);
    }

    /**
     * Saves the signed-in account: member id, token, mobile, name (none is removed, so the mobile
     * shows in its place) and chat account. The visitor account is saved the same way.
     */
    public static void saveUserInfo(LoginParseBean bean) {
        if (bean == null) {
            return;
        }
        SharedPrefs.putString(AppConstants.OPEN_ID_KEY, nonNull(bean.openid));
        SharedPrefs.putString(AppConstants.ACCESS_TOKEN_KEY, nonNull(bean.accesstoken));
        SharedPrefs.putString(AppConstants.MOBILE_KEY, nonNull(bean.mobile));
        SharedPrefs.putString(AppConstants.USER_NAME_KEY, bean.name);
        SharedPrefs.putString(AppConstants.CHAT_HUANLIAO_USERNAME_KEY, nonNull(bean.imid));
        SharedPrefs.putString(AppConstants.CHAT_HUANLIAO_PASSWORD_KEY, nonNull(bean.impwd));
    }

    /**
     * Applies a newly saved account to what was read at start: the member id sent with every
     * request, and the outbox keys, which are per member.
     */
    public static void refreshUserData(Context context) {
        String openid = SharedPrefs.getString(AppConstants.OPEN_ID_KEY, "");
        HttpManager.getInstance().addParam("openid", openid);
        AppConstants.OUTBOX_COUNT_KEY = "OUTBOX_COOUNT" + openid;
        AppConstants.OUTBOX_DETAIL_KEY = "OUTBOX_DETAIL_" + openid;
    }

    /**
     * The main screen's tab to show after a sign-in started from tab tabType: 1 community,
     * 2 chats, 3 the user's page, anything else the class home.
     */
    public static String getTargetClass(int tabType) {
        switch (tabType) {
            case 1:
                return AppConstants.COMMUNITY_TAB_NAME;
            case 2:
                return AppConstants.CHAT_HOME_TAB_NAME;
            case 3:
                return AppConstants.USER_HOME_TAB_NAME;
            default:
                return AppConstants.CLASS_HOME_TAB_NAME;
        }
    }

    /**
     * A double tap on titleView scrolls list back to its first item. Single taps still reach the
     * title's own click listener.
     */
    public static void bindScrollToTop(View titleView, final View list) {
        if (titleView == null || list == null) {
            return;
        }
        final GestureDetector detector = new GestureDetector(titleView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        if (list instanceof AbsListView) {
                            ((AbsListView) list).setSelection(0);
                        } else {
                            list.scrollTo(0, 0);
                        }
                        return true;
                    }
                });
        titleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean handled = detector.onTouchEvent(event);
                return handled || !v.isClickable();
            }
        });
    }

    /**
     * Focuses editText and opens the keyboard for it once the view can take input (in onCreate
     * it cannot yet, so the request is posted).
     */
    public static void requestInput(Context context, final EditText editText) {
        if (editText == null) {
            return;
        }
        final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        editText.requestFocus();
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
    }

    /** Closes the keyboard opened for view. */
    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
