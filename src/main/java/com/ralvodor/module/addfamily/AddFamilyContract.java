package com.ralvodor.module.addfamily;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.mvp_base.BaseView;

/**
 * Groups the model, view and presenter interfaces of the add-family screen; success reaches the
 * view only through inviteFamilyMemberSuccess.
 */
public class AddFamilyContract {

    /**
     * 添加亲人 model 层.
     */
    interface InviteModel {
        /**
         * identity is the chosen identity code and goes to the server as the "title" field.
         */
        void invite(String phone, String kid, String classid, int baby, int identity, HttpCallback callback);
    }

    /**
     * 添加亲人 view 层.
     */
    interface AddFamilyView extends BaseView {
        /** 请求接口返回结果 */
        void inviteFamilyMemberSuccess();
    }

    /**
     * 添加亲人 presenter 层.
     */
    interface AddFamilyPresenterContract {

        /** 判断手机号码是否合法*/
        boolean isPhoneValid(String phone);
        /** submit 添加亲人 操作.*/
        void submitInvite(String phone, String kid, String classid, int baby, int identity);
    }
}
