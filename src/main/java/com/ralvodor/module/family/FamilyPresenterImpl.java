/*
 * Runs the family screen's actions: each method sends a request through FamilyRequestImpl and
 * reads the JSON answer in its callback. An errcode of 0 counts as success and leads to a view
 * call (set the list, reload it, or leave the screen); any other errcode shows the server's errmsg
 * as a toast, and a failed call shows a network toast. Only loadFamilyList hides the loading view,
 * on both paths. isCurrentUser compares a member id with the "openid" stored in SharedPrefs, and
 * the screen uses it to pick between exit and delete.
 */
package com.ralvodor.module.family;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.parseBean.FamilyBabyInfoDeleteParseBean;
import com.ralvodor.parseBean.FamilyMemberParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;

import base.app.util.SharedPrefs;

public class FamilyPresenterImpl implements FamilyContract.FamilyPresenter {


    private FamilyRequestImpl request;
    private FamilyContract.FamilyView view;


    /**
     * Used for toasts and to start the member detail activity.
     */
    private Context context;
    public FamilyPresenterImpl(Context context,FamilyContract.FamilyView uiView){
        this.context = context;
        this.request = new FamilyRequestImpl();
        this.view = uiView;
    }

    @Override
    public void loadFamilyList(int babyId) {
        request.loadFamilyList(babyId,new HttpCallback2() {
            @Override
            public void onSuccess(int statuscode, String content) {
                // Called before parsing so the loading view closes even when errcode is not 0.
                view.stopLoadingView();
                FamilyMemberParseBean familyMemberParseBean = JsonUtil.fromJson(content, FamilyMemberParseBean.class);
                if(familyMemberParseBean.errcode == 0){
                    // Passes the parsed family list on, which may be null or empty; the view then
                    // keeps its rows.
                    view.setFamilyList(familyMemberParseBean.family);
                }else{
                    ToastUtil.show(context,familyMemberParseBean.errmsg);
                }
            }

            @Override
            public void onFailure(int statuscode, Throwable error) {
                view.stopLoadingView();
                ToastUtil.show(context,R.string.network_isnot_available);
            }
        });
    }

    @Override
    public void openMemberDetail(String targetid) {
        //跳转成员信息
        Intent memberDetailIntent = new Intent();
        // The id is put twice: as a string under "targetid" and as a long under INTENT_MEMBER_ID.
        memberDetailIntent.putExtra("targetid", targetid);
        Bundle extra = new Bundle();
        extra.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(targetid));
        memberDetailIntent.putExtras(extra);
        // No target class is set here, so the intent is handed to IntentHelper before it is
        // started.
        IntentHelper.prepareUserIntent(context, memberDetailIntent);
        context.startActivity(memberDetailIntent);
    }

    @Override
    public void exitFamily(String memberid, int babyId) {
        request.exitFamily(memberid,babyId, new HttpCallback2() {
            @Override
            public void onSuccess(int statuscode, String content) {
                BaseBean baseBean = JsonUtil.fromJson(content, BaseBean.class);
                if(baseBean.errcode == 0){
                    // Leaving succeeded, so the view closes instead of reloading a list the user
                    // no longer belongs to.
                    view.onDeleteMySelfSucess();
                }else{
                    ToastUtil.show(context,baseBean.errmsg);
                }
            }

            @Override
            public void onFailure(int statuscode, Throwable error) {
                ToastUtil.show(context,R.string.network_isnot_available);
            }
        });
    }

    @Override
    public void deleteMember(String memberid, int babyId) {
        request.deleteMember(memberid,babyId,new HttpCallback2() {
            @Override
            public void onSuccess(int statuscode, String content) {
                FamilyBabyInfoDeleteParseBean deleteParseBean = JsonUtil.fromJson(content, FamilyBabyInfoDeleteParseBean.class);
                if(deleteParseBean.errcode == 0){
                    // The reload is requested first; its answer comes later, after the toast below
                    // is shown.
                    view.refreshFamilyList();
                    ToastUtil.show(context,R.string.delete_success);
                }else{
                    ToastUtil.show(context,deleteParseBean.errmsg);
                }
            }

            @Override
            public void onFailure(int statuscode, Throwable error) {
                ToastUtil.show(context,R.string.network_isnot_available);
            }
        });
    }

    @Override
    public void updateTitle(String title, int babyId) {
        request.updateTitle(title,babyId,new HttpCallback2() {
            @Override
            public void onSuccess(int statuscode, String content) {
                BaseBean baseBean = JsonUtil.fromJson(content, BaseBean.class);
                if(baseBean.errcode == 0){
                    // The new title is shown only through the reload, with no toast.
                    view.refreshFamilyList();
                }else{
                    ToastUtil.show(context,baseBean.errmsg);
                }
            }

            @Override
            public void onFailure(int statuscode, Throwable error) {
                ToastUtil.show(context,R.string.network_isnot_available);
            }
        });
    }

    /**
     * 判断该用户是否是当前用户
     */
    public boolean isCurrentUser(String memberid){
        // TextUtils.equals also accepts null: a null memberid is never equal to a non-null stored
        // openid.
        return TextUtils.equals(memberid,SharedPrefs.getString("openid",""));
    }
}
