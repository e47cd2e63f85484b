/*
 * Wraps push SDK setup and the push on/off switches in static helpers that log any exception and
 * swallow it. register initializes the SDK with GexinPushService and registers GexinIntentService,
 * both on the application context.
 */
package com.ralvodor.igexin;

import android.content.Context;

import com.ralvodor.util.LogUtil;
import com.igexin.sdk.PushManager;

public class PushHelper {

    public static void register(Context context) {
        try {
            /**
             * 初始化个推sdk
             */
            PushManager.getInstance().initialize(
                    context.getApplicationContext(), GexinPushService.class);

            /**
             * 注册个推意图服务
             */
            PushManager.getInstance()
                    .registerPushIntentService(context.getApplicationContext(), GexinIntentService.class);

        } catch (Exception e) {
            LogUtil.error(e);
        }
    }


    /**
     * 开启个推服务
     */
    public static void turnOn(Context context) {
        try {
            // Passes the given context as it is, while register passes the application context.
            PushManager.getInstance().turnOnPush(context);
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    /**
     * 关闭个推服务
     */
    public static void turnOff(Context context) {
        try {
            PushManager.getInstance().turnOffPush(context);
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

}
