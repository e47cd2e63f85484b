/*
 * Sends the invite request without a loading indicator, putting the arguments into request
 * parameters and passing the caller's callback straight to the HTTP manager.
 */
package com.ralvodor.module.addfamily;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;

public class AddFamilyModelImpl implements AddFamilyContract.InviteModel {
    /**
     *  邀请亲人 网络接口.
     */
    @Override
    public void invite(String phone, String kid, String classId, int babyId, int identity, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("mobile", phone);
        params.put("kid", kid);
        params.put("classid", classId);
        params.put("babyId", babyId);
        // The identity index is sent under the key title.
        params.put("title", identity);
        HttpManager.getInstance().request(R.string.parent_family_v2_invite, params, callback);
    }
}
