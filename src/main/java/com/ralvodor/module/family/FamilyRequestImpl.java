/*
 * Builds one request for each family action and hands it to the shared HttpManager together with
 * the caller's callback. Each request turns off HttpManager's loading indicator and names its
 * endpoint by a string resource id. The exit and delete requests send the member as targetid and
 * the current user's stored openid; the list request sends only the baby id.
 */
package com.ralvodor.module.family;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;

import base.app.util.SharedPrefs;

public class FamilyRequestImpl implements FamilyContract.FamilyRequest{
    @Override
    public void loadFamilyList(int babyId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // The presenter and screen show their own loading state, so HttpManager's is turned off.
        params.setShowLoading(false);
        params.put("babyId",babyId);
        HttpManager.getInstance().request(R.string.parent_family_info,params,callback);
    }

    @Override
    public void exitFamily(String memberid, int babyId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("targetid",memberid);
        // The acting user, read from the same "openid" preference that isCurrentUser compares
        // against.
        params.put("openid", SharedPrefs.getString("openid",""));
        params.put("babyId",babyId);
        HttpManager.getInstance().request(R.string.parent_family_myself_exit,params,callback);
    }

    @Override
    public void deleteMember(String memberid, int babyId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("targetid",memberid);
        params.put("openid", SharedPrefs.getString("openid",""));
        params.put("babyId",babyId);
        // Same parameters as exitFamily; only the endpoint differs.
        HttpManager.getInstance().request(R.string.parent_family_info_delete,params,callback);
    }

    @Override
    public void updateTitle(String title, int babyId, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        // The baby's information, of which the user's own title is a part.
        params.put("babyid",babyId);
        params.put("title",title);
        HttpManager.getInstance().request(R.string.parent_baby_update,params,callback);
    }
}
