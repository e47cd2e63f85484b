/*
 * Sends one add-baby request built from five fields of the bean, with a loading indicator tied to
 * the activity given at construction. The callback then either opens RegisterSucessActivity or
 * shows a toast. The saver keeps no state beyond that activity, so save can be called again for
 * another attempt.
 */
package com.ralvodor.module.register.activity.presenter;

import android.app.Activity;
import android.content.Intent;

import com.ralvodor.R;
import com.ralvodor.bean.BabyInformationBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.register.activity.RegisterSucessActivity;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;

/**
 * Saves the registered baby (parent_baby_add) and then shows the end of registration; a refusal
 * shows the server's message.
 */
public class BabyInfoSaver {

    private final Activity activity;

    public BabyInfoSaver(Activity activity) {
        this.activity = activity;
    }

    public void save(BabyInformationBean baby) {
        RequestParams params = new RequestParams();
        params.setShowLoading(activity, true);
        params.put("title", baby.title);
        params.put("nick", baby.nick);
        params.put("gender", baby.gender);
        params.put("birth_day", baby.birth_day);
        params.put("classFlag", baby.classFlag);
        HttpManager.getInstance().request(R.string.parent_baby_add, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                // A reply that does not parse leaves bean null. That case gets the generic
                // connection toast rather than a server message.
                BaseBean bean = JsonUtil.fromJson(response, BaseBean.class);
                // Only errcode 0 counts as accepted. Any other code shows the server's errmsg as
                // sent.
                if (bean != null && bean.errcode == 0) {
                    activity.startActivity(new Intent(activity, RegisterSucessActivity.class));
                } else {
                    ToastUtil.show(activity, bean == null ? activity.getString(R.string.connect_failuer_toast) : bean.errmsg);
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                // A transport failure shows the same generic toast as an unparseable reply, so the
                // user cannot tell the two apart.
                ToastUtil.show(activity, R.string.connect_failuer_toast);
            }
        });
    }
}
