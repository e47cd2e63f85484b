/*
 * Validates the invited phone and runs the invite through the model, then turns the server reply
 * into either a success call on the view or a toast.
 */
package com.ralvodor.module.addfamily;

import android.content.Context;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;
import base.app.util.NetworkUtil;

public class AddFamilyPresenter implements AddFamilyContract.AddFamilyPresenterContract {

    private Context context;
    private AddFamilyContract.InviteModel model;
    private AddFamilyContract.AddFamilyView view;

    public AddFamilyPresenter(Context context, AddFamilyContract.AddFamilyView view) {
        this.context = context;
        this.model = new AddFamilyModelImpl();
        this.view = view;
    }

    @Override public boolean isPhoneValid(String phone) {
        // Empty input and a badly formed number get different messages, and both return false so
        // the caller stops.
        if (TextUtils.isEmpty(phone)) {
            ToastUtil.show(context,R.string.forgetpwd_err1);
            return false;
        }
        // 验证手机号
        if (!NetworkUtil.isMobile(phone)) {
            ToastUtil.show(context,R.string.forgetpwd_err2);
            return false;
        }
        return true;
    }

    @Override
    public void submitInvite(String phone, String kid, String classId, int babyId, int identity) {
        model.invite(phone, kid, classId, babyId, identity, new HttpCallback2() {
            @Override
            public void onSuccess(final int statusCode, final String content) {
                // errcode 0 means success; any other code shows the server's errmsg to the user.
                BaseBean baseBean = JsonUtil.fromJson(content, BaseBean.class);
                if (baseBean.errcode == 0) { //操作成功
                    view.inviteFamilyMemberSuccess();
                } else {
                    ToastUtil.show(context,baseBean.errmsg);
                }
            }

            @Override
            public void onFailure(final int statusCode, final Throwable e) {
                // Transport failures show a general network message whatever the status code.
                ToastUtil.showLong(context, R.string.network_isnot_available);
            }
        });
    }
}
