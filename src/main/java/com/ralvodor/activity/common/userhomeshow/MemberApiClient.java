/*
 * Builds the two member requests for the user home screen and hands each to the shared HttpManager
 * with the caller's callback, so replies arrive keyed by the string resource id used as the
 * request code.
 */
package com.ralvodor.activity.common.userhomeshow;

import android.app.Activity;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.util.LogUtil;

public class MemberApiClient implements UserHomeShowContract.MemberApi {
	public MemberApiClient() {
	}

	/**
	 * 获取联系人信息
	 */
	@Override
	public void loadMemberInfo(String targetid, String checkid, String classid, HttpCallback cb) {
		// Shows a loading indicator while the profile loads; the check id goes out under the key
		// "checkinid".
		RequestParams params = new RequestParams();
		params.setShowLoading(true);
		params.put("targetid", targetid);
		params.put("checkinid", checkid);
		params.put("classid", classid);
		HttpManager.getInstance().request(R.string.parent_member_info, params, cb);
	}

	/**
	 * 通知服务器设置新的类型
	 */
	@Override
	public void addMemberType(Activity ctx, boolean canShowErrorDialog, boolean showNetToastFlag, String targetid,
							  String type, HttpCallback cb) {
		// Sent without a loading indicator and with error handling turned on; the type travels as
		// text.
		RequestParams params = new RequestParams();
		params.setShowLoading(false);
		params.setHandleError(true);
		params.put("targetid", targetid);
		params.put("type", "" + type);
		LogUtil.debug((Object) (getClass().getSimpleName() + "---addType==---" + type + "targetid==" + targetid));
		HttpManager.getInstance().request(R.string.parent_member_add, params, cb);
	}
}
