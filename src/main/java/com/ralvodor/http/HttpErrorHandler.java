package com.ralvodor.http;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralvodor.R;
import com.ralvodor.activity.LoginActivity;
import com.ralvodor.parseBean.base.BasisBean;

/**
 * The app's general handling of an error answer: errcode 1004 (token invalid) signs the user out
 * to the login screen, any other code shows the server's errmsg (or a connection-failure text when
 * there is none).
 */
public class HttpErrorHandler {

    private static final long SIGN_OUT_INTERVAL_MS = 3000;
    private static long lastSignOut = -SIGN_OUT_INTERVAL_MS;

    /**
     * A null bean (an answer that did not parse) counts as a failed connection.
     */
    public static void handle(Context context, BasisBean bean) {
        if (bean == null) {
            handle(context, -1, null);
        } else {
            handle(context, bean.errcode, bean.errmsg);
        }
    }

    public static void handle(final Context context, int code, String msg) {
        if (context == null || code == 0) {
            return;
        }
        if (code == HttpManager.ERR_TOKEN_INVALID) {
            signOut(context);
            return;
        }
        final String text = TextUtils.isEmpty(msg) ? context.getString(R.string.connect_failuer_toast) : msg;
        Runnable show = new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            new Handler(Looper.getMainLooper()).post(show);
        }
    }

    /**
     * Opens the login screen, which signs out ("logout") and tells the user the sign-in has
     * expired ("kickoff"). Several answers arriving together sign out once.
     */
    private static synchronized void signOut(Context context) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastSignOut < SIGN_OUT_INTERVAL_MS) {
            return;
        }
        lastSignOut = now;
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("logout", true);
        intent.putExtra("kickoff", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
