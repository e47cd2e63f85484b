/*
 * Reads the member's profile from one endpoint and sends changes to another. Each of the three
 * update methods puts only the fields it changes and passes them to update. update turns loading
 * off and sends them to the member update endpoint.
 */
package com.ralvodor.v3.model;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;

/**
 * 个人资料：读取（SelfInfoParseBean），修改姓名、头像、地区（MemberUpdateParseBean）。
 */
public class UserModel {

    public void fetchSelfInfo(HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        HttpManager.getInstance().request(R.string.parent_member_self, params, callback);
    }

    public void updateUsername(String name, HttpCallback callback) {
        update(new RequestParams().put("name", name), callback);
    }

    public void updatePhoto(String photoUrl, HttpCallback callback) {
        update(new RequestParams().put("photo", photoUrl), callback);
    }

    /**
     * @param provinceId 省份编号
     * @param cityId     城市编号
     */
    public void updateAddress(String provinceId, String cityId, HttpCallback callback) {
        // RequestParams.put returns the params, so province and city go together in one request.
        update(new RequestParams().put("province", provinceId).put("city", cityId), callback);
    }

    private void update(RequestParams params, HttpCallback callback) {
        params.setShowLoading(false);
        HttpManager.getInstance().request(R.string.parent_member_update, params, callback);
    }
}
