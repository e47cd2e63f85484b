/*
 * Watches the screen on and off broadcasts and forwards each one to a ScreenListener.
 * startListening stores the listener, registers an inner receiver for the two screen actions, then
 * reports the current state once, read from PowerManager.isScreenOn through a Method looked up by
 * reflection in the constructor. stopListening unregisters that receiver, so it belongs after
 * startListening; Android throws IllegalArgumentException when asked to unregister a receiver that
 * is not registered.
 */
package com.ralvodor.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScreenObserver {
    private static String TAG = "ScreenObserver";
    private Context context;
    private ScreenReceiver screenReceiver;
    private ScreenListener screenListener;

    public ScreenObserver(Context context) {
        this.context = context;
        screenReceiver = new ScreenReceiver();
        try {
            IS_SCREEN_ON_METHOD = PowerManager.class.getMethod("isScreenOn");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    public void startListening(ScreenListener screenListener) {
        this.screenListener = screenListener;
        registerScreenReceiver();
        // Runs after registration, so the listener learns the state at once instead of waiting for
        // the next broadcast.
        notifyCurrentState();
    }

    private void notifyCurrentState() {
        PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        if (isScreenOn(powerManager)) {
            if (screenListener != null) {
                screenListener.onScreenOn();
            }
        } else {
            if (screenListener != null) {
                screenListener.onScreenOff();
            }
        }
    }

    public void stopListening() {
        context.unregisterReceiver(screenReceiver);
    }

    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(screenReceiver, filter);
    }

    /**
     * Static, so every instance shares it, and each constructor reassigns it with the same lookup.
     */
    private static Method IS_SCREEN_ON_METHOD;

    private static boolean isScreenOn(PowerManager pm) {
        boolean isScreenPowerOn = false;
        try {
            // If the invocation throws either of the caught exceptions, the result stays false and
            // the caller reports the screen as off.
            isScreenPowerOn = (Boolean) IS_SCREEN_ON_METHOD.invoke(pm);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return isScreenPowerOn;
    }


    public interface ScreenListener {
        void onScreenOn();

        void onScreenOff();
    }

    /**
     * 监听屏幕亮灭广播的Receiver
     */
    private class ScreenReceiver extends BroadcastReceiver {
        private String lastAction = null;
        @Override
        public void onReceive(Context context, Intent intent) {
            lastAction = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
                screenListener.onScreenOn();
            } else {
                screenListener.onScreenOff();
            }
        }
    }
}
