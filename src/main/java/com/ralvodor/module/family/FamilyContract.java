/*
 * Defines the three roles behind the family member screen: the view the presenter calls back, the
 * actions the screen asks of the presenter, and the request layer that sends each action to the
 * server with a callback. Each presenter action that touches the server has a request method of
 * the same name that takes the same arguments plus a callback; openMemberDetail has none.
 */
package com.ralvodor.module.family;

import com.ralvodor.http.HttpCallback;
import com.ralvodor.mvp_base.BaseView;
import com.ralvodor.parseBean.FamilyMemberItemParseBean;

import java.util.List;

public class FamilyContract {

    interface FamilyView extends BaseView {
        /**
         * 填充家庭成员列表数据
         */
        void setFamilyList(List<FamilyMemberItemParseBean> data);

        /**
         * 刷新列表
         */
        void refreshFamilyList();

        /**
         * 退出家庭成员，如果退出的为用户自己，要退出该界面
         */
        void onDeleteMySelfSucess();

    }

    interface FamilyPresenter {

        void loadFamilyList(int babyId);

        void openMemberDetail(String targetid);

        /**
         * The screen calls this when the chosen row is the current user.
         */
        void exitFamily(String memberid,int babyId);

        /**
         * The screen calls this for any row other than the current user's.
         */
        void deleteMember(String memberid,int babyId);

        /**
         * Gives the current user the title (1..7, as a string) in the baby's family, then reloads the list.
         */
        void updateTitle(String title,int babyId);
    }

    interface FamilyRequest {

        void loadFamilyList(int babyId,HttpCallback callback);

        void exitFamily(String memberid,int babyId,HttpCallback callback);

        void deleteMember(String memberid,int babyId,HttpCallback callback);

        void updateTitle(String title,int babyId,HttpCallback callback);
    }

}
