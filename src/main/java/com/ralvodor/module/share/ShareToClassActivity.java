/*
 * Fills an editable text from the shared-page map in the intent and lists the user's classes that
 * have a checkin id as a multiple-choice list. Sending joins the ids of the checked rows into one
 * comma-separated value and posts the text once as a timeline entry for all of them. The classes
 * field and the adapter's names are filled in the same loop, so a list position indexes both.
 * Success closes the screen, and a refusal keeps it open with the server's message.
 */
package com.ralvodor.module.share;

import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.common.AppConstants;
import com.ralvodor.helper.MapConfig;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shares a page ("SHARED_CONFIG_VALUE": content, contentUrl, contentString) to the timeline of
 * the classes the user picks, as a post with the (editable) text and link.
 */
public class ShareToClassActivity extends SimpleTitleActivity {

    /**
     * Holds only the classes that are shown, in display order. Position i in the list is
     * classes.get(i).
     */
    private final List<CheckinClassBean> classes = new ArrayList<>();
    private EditText contentEdit;
    private ListView listView;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_share_to_class);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void findViewById() {
        setupTitle(R.string.share_to_class_title);
        setAction(getString(R.string.send));
        Object data = getIntent().getSerializableExtra(AppConstants.SHARED_CONFIG_VALUE);
        // A missing or non-map extra becomes an empty map. All three text keys then read as null
        // and the field starts empty.
        HashMap<String, String> share = data instanceof HashMap ? (HashMap<String, String>) data
                : new HashMap<String, String>();
        String text = share.get("contentString");
        // A ready-made "contentString" wins. Otherwise the text is the content and its link joined
        // with a space.
        if (TextUtils.isEmpty(text)) {
            text = join(share.get("content"), share.get("contentUrl"));
        }
        contentEdit = (EditText) findViewById(R.id.edit_content);
        contentEdit.setText(text);
        listView = (ListView) findViewById(R.id.list);
        List<String> names = new ArrayList<>();
        for (CheckinClassBean bean : MapConfig.checkinClassList) {
            // Classes without a checkin id are left out entirely. They could not be posted to, and
            // their absence keeps positions aligned with classes.
            if (bean != null && !TextUtils.isEmpty(bean.checkinid)) {
                classes.add(bean);
                names.add(join(bean.kindergartenname, bean.classname));
            }
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // With exactly one class there is nothing to choose, so it starts checked and the user can
        // send at once.
        if (classes.size() == 1) {
            listView.setItemChecked(0, true);
        }
    }

    private static String join(String a, String b) {
        a = a == null ? "" : a;
        b = b == null ? "" : b;
        // Joins with a single space only when both parts are non-empty. For example, "Title" and a
        // link gives "Title" plus a space plus the link, while null and "b" gives just "b".
        return a.isEmpty() || b.isEmpty() ? a + b : a + " " + b;
    }

    /** Posts the text to every checked class in one request. */
    @Override
    protected void onAction() {
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.show(this, R.string.share_to_class_empty);
            return;
        }
        StringBuilder checkins = new StringBuilder();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; i < classes.size(); i++) {
            // The null check covers a list that reports no checked positions. In that case nothing
            // is picked and the "pick a class" toast follows.
            if (checked != null && checked.get(i)) {
                if (checkins.length() > 0) {
                    checkins.append(',');
                }
                // With classes A, B and C and the first and third checked, this yields "idA,idC".
                checkins.append(classes.get(i).checkinid);
            }
        }
        if (checkins.length() == 0) {
            ToastUtil.show(this, R.string.share_to_class_pick);
            return;
        }
        RequestParams params = new RequestParams();
        params.setShowLoading(this, true);
        params.put("content", content);
        // Sends the current time in milliseconds as a decimal string.
        params.put("timecamp", String.valueOf(System.currentTimeMillis()));
        params.put("style", "1");
        params.put("type", "1");
        params.put("checkinid", checkins.toString());
        HttpManager.getInstance().request(R.string.parent_timeline_add, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                BaseBean result = JsonUtil.fromJson(response, BaseBean.class);
                if (result != null && result.isSuccess()) {
                    ToastUtil.show(ShareToClassActivity.this, R.string.send_success);
                    finish();
                } else {
                    ToastUtil.show(ShareToClassActivity.this, result != null && !TextUtils.isEmpty(result.errmsg)
                            ? result.errmsg : getString(R.string.connect_failuer_toast));
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                ToastUtil.show(ShareToClassActivity.this, R.string.connect_failuer_toast);
            }
        });
    }
}
