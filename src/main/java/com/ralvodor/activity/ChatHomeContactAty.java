/*
 * Lists the user's contacts on the shared list screen, sorts them by pinyin once they load, and on
 * a tap builds a chat intent. The intent carries the contact's identity and the share data read in
 * processBundle. shareData is never null after processBundle; it is passed on whole, and its
 * "contentString" entry is also sent as the text to share.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.common.AppConstants;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.PinyinUtils;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Picks one of the user's contacts to send a shared page to ("SHARED_CONFIG_VALUE": its content,
 * contentUrl, contentString); the chat with that contact opens with the text to send.
 */
public class ChatHomeContactAty extends SimpleListActivity {

    private HashMap<String, String> shareData;

    @SuppressWarnings("unchecked")
    @Override
    protected void processBundle(Bundle savedInstanceState) {
        Object data = getIntent().getSerializableExtra(AppConstants.SHARED_CONFIG_VALUE);
        // A missing or non-map extra becomes an empty map, so onItemClick can call get on it. The
        // cast is unchecked because the extra is only known to be Serializable.
        shareData = data instanceof HashMap ? (HashMap<String, String>) data : new HashMap<String, String>();
    }

    @Override
    protected int getEndpoint() {
        return R.string.parent_contact_list;
    }

    @Override
    protected CharSequence getScreenTitle() {
        return getString(R.string.chathome_contacts_title);
    }

    @Override
    protected String getItemTitle(JSONObject item) {
        return text(item, "memo", "nick", "name");
    }

    /** Contacts in the order of their names' pinyin (A to Z). */
    @Override
    protected void onListLoaded(JSONObject root) {
        // Sorts the loaded items in place by the same title the rows show. Each title is compared
        // through PinyinUtils.toPinyin rather than as raw text.
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return PinyinUtils.toPinyin(getItemTitle(a)).compareTo(PinyinUtils.toPinyin(getItemTitle(b)));
            }
        });
    }

    @Override
    protected String getItemSubtitle(JSONObject item) {
        return text(item, "classname", "kindergartenname");
    }

    @Override
    protected void onItemClick(JSONObject item, int position) {
        String memberId = text(item, "memberid", "targetid");
        Intent intent = new Intent();
        intent.putExtra("targetid", memberId);
        intent.putExtra("showName", getItemTitle(item));
        intent.putExtra("intent_imid", text(item, "imid"));
        intent.putExtra("intent_mtype", text(item, "mtype"));
        // The member id is also sent as a number, converted through ParseUtil.toLong.
        intent.putExtra("INTENT_MEMBER_ID", ParseUtil.toLong(memberId));
        intent.putExtra("INTENT_USER_NAME", getItemTitle(item));
        intent.putExtra(AppConstants.SHARED_CONFIG_VALUE, shareData);
        intent.putExtra("shareContent", shareData.get("contentString"));
        IntentHelper.prepareChatIntent(this, intent);
        startActivity(intent);
        // This screen closes once the chat starts, so back from the chat does not return here.
        finish();
    }
}
