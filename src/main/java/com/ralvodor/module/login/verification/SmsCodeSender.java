/*
 * send checks the number, disables the button and requests a code. Only a success answer starts
 * the countdown; any error re-enables the button. The timer field doubles as the busy mark: while
 * it is set, further sends are ignored, and onFinish clears it. The released flag stops a
 * countdown from starting when the answer arrives after release.
 */
package com.ralvodor.module.login.verification;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import java.util.regex.Pattern;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;

/**
 * Asks the server to text a verification code to a phone, and counts down on the send button
 * (60 s) before the next code may be asked for.
 */
public class SmsCodeSender {

    /** What the code is for: sign up, reset the password, change the phone, first sign-in. */
    public static final String TYPE_SIGNUP = "signup";
    public static final String TYPE_RESET = "reset";
    public static final String TYPE_CHANGE_PHONE = "phone";
    public static final String TYPE_BIND = "bind";

    /**
     * A 1 followed by exactly ten digits, eleven in all; spaces or a leading + make it fail.
     */
    private static final Pattern MOBILE = Pattern.compile("^1\\d{10}$");

    private final Activity activity;
    private final TextView button;
    private CountDownTimer timer;
    private boolean released;

    public SmsCodeSender(Activity activity, TextView button) {
        this.activity = activity;
        this.button = button;
    }

    public static boolean isMobile(String mobile) {
        return mobile != null && MOBILE.matcher(mobile).matches();
    }

    /** Sends a code to mobile; listener (may be null) hears when the server accepted it. */
    public void send(String mobile, String type, final Runnable listener) {
        if (!isMobile(mobile)) {
            ToastUtil.show(activity, R.string.forgetpwd_err2);
            return;
        }
        // Ignored while a countdown runs, when the button is also disabled.
        if (timer != null) {
            return;
        }
        // A new send clears the released mark, so the same sender can count down again.
        released = false;
        button.setEnabled(false);
        RequestParams params = new RequestParams();
        params.setShowLoading(activity, true);
        // Codes are also requested before sign-in, for example for reset and signup, so no login
        // check is made.
        params.setCheckLogin(false);
        params.put("mobile", mobile);
        params.put("type", type);
        HttpManager.getInstance().request(R.string.parent_sms_send, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                BaseBean result = JsonUtil.fromJson(response, BaseBean.class);
                if (result != null && result.isSuccess()) {
                    ToastUtil.show(activity, R.string.account_code_sent);
                    startCountDown();
                    if (listener != null) {
                        listener.run();
                    }
                } else {
                    button.setEnabled(true);
                    ToastUtil.show(activity, result != null && !TextUtils.isEmpty(result.errmsg)
                            ? result.errmsg : activity.getString(R.string.connect_failuer_toast));
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                button.setEnabled(true);
                ToastUtil.show(activity, R.string.connect_failuer_toast);
            }
        });
    }

    private void startCountDown() {
        if (released) {
            return;
        }
        // 60000 ms in total, ticking every 1000 ms.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long left) {
                // Seconds left are left / 1000 rounded down; for example, 59400 ms shows 59.
                button.setText(activity.getString(R.string.account_code_wait, left / 1000));
            }

            @Override
            public void onFinish() {
                // Clearing timer lets the next send through.
                timer = null;
                button.setEnabled(true);
                button.setText(R.string.account_send_code);
            }
        }.start();
    }

    /** Stops the count down (the screen is closing). */
    public void release() {
        // Set first, so an answer still in flight will not start a new countdown.
        released = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
