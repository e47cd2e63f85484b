/*
 * Handles the push SDK's callbacks. A new client id is cached in a static field and reported to
 * the server. Each pass-through message is acknowledged to the SDK, and its payload is then stored
 * through MessageDbCache and handed to PushMessageHandler. The client id is uploaded only when it
 * differs from the value saved under "deviceid" and a user is logged in, and the saved value is
 * updated from the HTTP result.
 */
package com.ralvodor.igexin;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import base.app.util.SharedPrefs;

public class GexinIntentService extends GTIntentService {
    private static final String TAG = "GexinIntentService";

    /**
     * Set on each onReceiveClientId call and null until the SDK first delivers an id.
     */
    public static String clientId;

    public GexinIntentService() {
    }

    @Override
    public void onReceiveServicePid(Context context, int pid) {
    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        clientId = clientid;
        uploadClientId(context, clientid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage message) {
        /**
         * 透传消息需解析
         */
        if (message != null) {
            String appid = message.getAppid();
            String taskid = message.getTaskId();
            String messageid = message.getMessageId();
            byte[] payload = message.getPayload();
            String pkg = message.getPkgName();
            String cid = message.getClientId();
            // Acknowledges by task and message id before the payload is checked, so feedback is
            // sent even when the payload is null; the result is only logged.
            boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
            LogUtil.debug(TAG, "第三方回执接口调用" + (result ? "成功" : "失败"));

            if (payload != null) {
                // Decodes the bytes with the platform default charset.
                String data = new String(payload);
                LogUtil.debug(TAG, "Got Payload:" + data);
                // The same string is first synced into the message cache and then passed to the
                // handler together with that cache's database utility.
                MessageDbCache.getInstance().syncMessages(context, data);
                PushMessageHandler.getInstance().handlePush(context.getApplicationContext(), data,
                        MessageDbCache.getInstance().getDbUtils(context));
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        LogUtil.debug(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
    }

    private void uploadClientId(final Context context, final String clientid) {
        final String cid = SharedPrefs.getString("deviceid", "");
        LogUtil.debug(TAG, "uploadDeviceId-->cid:" + cid + " clientid:" + clientid);

        // A clientid equal to the saved one, or no logged-in user, means no request is sent.
        if (!TextUtils.equals(cid, clientid) && LoginHelper.isLoggedIn()) {
            RequestParams params = new RequestParams();
            params.put("deviceid", clientid);
            HttpManager.getInstance().request(R.string.parent_member_device, params, new HttpCallback() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    BasisBean bean = JsonUtil.fromJson(content, BasisBean.class);
                    if (bean != null && bean.errcode == 0) {
                        // Only errcode 0 counts as success; removeSharedPrefs runs before the new
                        // id is saved.
                        SharedPrefs.removeSharedPrefs(context);
                        SharedPrefs.putString("deviceid", clientid);
                        LogUtil.debug(TAG, "Update Getui clientid sucess--》clientid:" + clientid);
                    }
                }

                @Override
                public void onFailure(int statusCode, Throwable error) {
                    // Resetting the saved id to empty makes the next non-empty clientid differ
                    // from it, so the upload is retried on the next callback.
                    SharedPrefs.putString("deviceid", "");
                }

                @Override
                public void onProgress(int type, float progress) {
                }

                @Override
                public void onCancel(int type) {
                }
            });
        }
    }
}
