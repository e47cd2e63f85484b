package com.ralvodor.notification;

import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.base.ResultCallback;
import com.ralvodor.sharelibrary.bean.notification.NotificationFloatBean;
import com.ralvodor.util.JsonUtil;

/**
 * Asks an endpoint for the floating notice to show (unanswered surveys and the like). A failed or
 * unreadable answer reports nothing.
 */
public class NotificationFloater {

    public void request(int endpoint, final ResultCallback<NotificationFloatBean> callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        HttpManager.getInstance().request(endpoint, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                NotificationFloatBean bean = JsonUtil.fromJson(response, NotificationFloatBean.class);
                if (bean != null) {
                    callback.onResult(bean);
                }
            }
        });
    }
}
