package com.ralvodor.sharelibrary.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * One count-down at a time on the main thread (the splash screen's "skip in 3"): shows the number
 * left in a text view every interval and tells the listener when it reaches 0.
 */
public class CountDownHelper {

    public interface CountDownListener {
        /** Called each interval with what is left, from count - 1 down to 0. */
        void onCountDown(int countDown);

        void onCountDownCompleted();
    }

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static Ticker current;

    /**
     * Starts counting down from count, one step each intervalSeconds. The text view shows the
     * string msgResId formatted with the number left.
     */
    public static void start(Context context, TextView textView, int msgResId, long intervalSeconds, int count,
                             CountDownListener listener) {
        cancel();
        current = new Ticker(context.getApplicationContext(), textView, msgResId,
                Math.max(1, intervalSeconds) * 1000L, count, listener);
        current.show();
        HANDLER.postDelayed(current, current.intervalMs);
    }

    public static void cancel() {
        if (current != null) {
            HANDLER.removeCallbacks(current);
            current = null;
        }
    }

    private static final class Ticker implements Runnable {
        private final Context context;
        private final WeakReference<TextView> textRef;
        private final int msgResId;
        private final long intervalMs;
        private final CountDownListener listener;
        private int left;

        Ticker(Context context, TextView textView, int msgResId, long intervalMs, int count, CountDownListener listener) {
            this.context = context;
            this.textRef = new WeakReference<>(textView);
            this.msgResId = msgResId;
            this.intervalMs = intervalMs;
            this.left = count;
            this.listener = listener;
        }

        void show() {
            TextView tv = textRef.get();
            if (tv != null) {
                tv.setVisibility(View.VISIBLE);
                tv.setText(context.getString(msgResId, left));
            }
        }

        @Override
        public void run() {
            if (current != this) {
                return;
            }
            left--;
            if (left > 0) {
                show();
                if (listener != null) {
                    listener.onCountDown(left);
                }
                HANDLER.postDelayed(this, intervalMs);
            } else {
                current = null;
                if (listener != null) {
                    listener.onCountDown(0);
                    listener.onCountDownCompleted();
                }
            }
        }
    }
}
