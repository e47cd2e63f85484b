/*
 * Lists class members through the SimpleListActivity base, which uses the endpoint, title and
 * parameters given here, while this class keeps the current selection in picked. The selection is
 * seeded from the intent before the list loads. Each tap toggles one member and redraws the list
 * so row titles pick up a check-mark prefix. Confirm returns the selection together with the
 * caller's callback name as the activity result.
 */
package com.ralvodor.module.share.contacts;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.viewbean.selectgroupmember.SelectGroupMemberViewBean;
import com.ralvodor.v3.present.ClassLifePresenter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Picks members of the class in view (the web page's "choose users", alias
 * contact.selectgroupmember): those in "INTENT_CHECKED_MEMBER" start picked, a tap picks or
 * unpicks one, and confirm returns them as "INTENT_SELECTED_MEMBER" with the page's
 * "WEB_CALLBACK".
 */
public class SelectGroupMemberActivity extends SimpleListActivity {

    /**
     * Keyed by member id, so a member cannot be picked twice. Insertion order keeps the returned
     * list in the order members were first picked, with pre-checked members first.
     */
    private final Map<String, SelectGroupMemberViewBean> picked = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    @Override
    protected void processBundle(Bundle savedInstanceState) {
        Object checked = getIntent().getSerializableExtra("INTENT_CHECKED_MEMBER");
        if (checked instanceof List) {
            for (SelectGroupMemberViewBean bean : (List<SelectGroupMemberViewBean>) checked) {
                // A pre-checked member whose id appears again later replaces the earlier bean with
                // the same key.
                picked.put(bean.memberid, bean);
            }
        }
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        setAction(getString(R.string.confirm));
    }

    @Override
    protected int getEndpoint() {
        return R.string.parent_class_members;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getIntent().getStringExtra("INTENT_SELECTED_MEMBER_TITLE");
    }

    @Override
    protected void putParams(RequestParams params) {
        // Uses the current class when one is set. Otherwise it uses the first checked-in class.
        // With no current class and an empty class list, clazz stays null and the request goes
        // without a checkinid.
        CheckinClassBean clazz = ClassLifePresenter.currentClass != null || MapConfig.checkinClassList.isEmpty()
                ? ClassLifePresenter.currentClass : MapConfig.checkinClassList.get(0);
        if (clazz != null) {
            params.put("checkinid", clazz.checkinid);
        }
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        String name = text(item, "nick", "name");
        // Row titles are rebuilt from picked on every redraw, which is why onItemClick only
        // changes the map and notifies the adapter.
        return picked.containsKey(text(item, "memberid")) ? "✓ " + name : name;
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        String id = text(item, "memberid");
        // remove returns null when the member was not picked, so one call both unpicks a picked
        // member and detects the case where a new bean must be added.
        if (picked.remove(id) == null) {
            SelectGroupMemberViewBean bean = new SelectGroupMemberViewBean();
            bean.memberid = id;
            bean.nick = text(item, "nick", "name");
            bean.photo = text(item, "photo");
            bean.checked = true;
            picked.put(id, bean);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onAction() {
        Intent data = new Intent();
        data.putExtra("WEB_CALLBACK", getIntent().getStringExtra("WEB_CALLBACK"));
        // Copies the values into an ArrayList so the selection can travel as a Serializable extra.
        // An empty selection is still returned with RESULT_OK.
        data.putExtra("INTENT_SELECTED_MEMBER", new ArrayList<>(picked.values()));
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
