/*
 * Lists a class's members on the shared list screen and, on a tap, asks the server to add that
 * member as a contact. processBundle works out the checkin id first. putParams sends it with the
 * list request, and onItemClick sends it again with the add request, so both requests depend on
 * it.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;

import org.json.JSONObject;

/**
 * The members of a class ("checkinid", or the checkinid of "classCheckin"); a tap adds the member
 * to the user's contacts.
 */
public class AddFromClassListAty extends SimpleListActivity {

    private String checkinId;

    @Override
    protected void processBundle(Bundle savedInstanceState) {
        // The plain "checkinid" extra wins. The CheckinClassBean under "classCheckin" is read only
        // when that extra is missing or empty, so checkinId stays null when neither is given.
        checkinId = getIntent().getStringExtra("checkinid");
        // getExtras is null when the activity was started without extras, so it is checked before
        // get is called.
        Object bean = getIntent().getExtras() == null ? null : getIntent().getExtras().get("classCheckin");
        if (TextUtils.isEmpty(checkinId) && bean instanceof CheckinClassBean) {
            checkinId = ((CheckinClassBean) bean).checkinid;
        }
    }

    @Override
    protected int getEndpoint() {
        return R.string.parent_class_members;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.class_members_title);
    }

    @Override
    protected void putParams(RequestParams params) {
        params.put("checkinid", checkinId);
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        return text(item, "memo", "nick", "name");
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        return text(item, "babyName", "title", "role");
    }

    @Override
    protected void onItemClick(final JSONObject item, int position) {
        RequestParams params = new RequestParams();
        // Shows a loading indicator tied to this activity while the add request runs.
        params.setShowLoading(this, true);
        params.put("targetid", text(item, "memberid", "targetid"));
        params.put("checkinid", checkinId);
        params.put("type", "1");
        HttpManager.getInstance().request(R.string.parent_member_add, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                BaseBean result = JsonUtil.fromJson(response, BaseBean.class);
                if (result != null && result.isSuccess()) {
                    ToastUtil.show(AddFromClassListAty.this, getString(R.string.contact_added, getItemTitle(item)));
                    // The result carries the added member's id, but the screen stays open. Several
                    // members can be added in one visit, and the caller receives the last one set.
                    setResult(RESULT_OK, new Intent().putExtra("targetid", text(item, "memberid", "targetid")));
                } else if (result != null && !TextUtils.isEmpty(result.errmsg)) {
                    ToastUtil.show(AddFromClassListAty.this, result.errmsg);
                }
            }
        });
    }
}
