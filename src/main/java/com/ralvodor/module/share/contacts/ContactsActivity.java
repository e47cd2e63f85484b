/*
 * Reuses the contact-picker screen it extends, pointed at one class's member list. The static
 * start packs the class identifiers and the shared-page map into extras. The overrides then give
 * the base screen its endpoint, its title and the two ids it adds to the request. The
 * "kindergartenid" extra is stored by start but not read in this class.
 */
package com.ralvodor.module.share.contacts;

import android.content.Context;
import android.content.Intent;

import com.ralvodor.R;
import com.ralvodor.activity.ChatHomeContactAty;
import com.ralvodor.common.AppConstants;
import com.ralvodor.http.RequestParams;

import java.util.HashMap;

/**
 * The members of one class, to send a shared page to: like the contact picker, over the class's
 * members ("kindergartenid", "classid", "checkinid").
 */
public class ContactsActivity extends ChatHomeContactAty {

    public static void start(Context context, String kindergartenId, String classId, String checkinId,
                             HashMap<String, String> shareData) {
        Intent intent = new Intent(context, ContactsActivity.class);
        intent.putExtra("kindergartenid", kindergartenId);
        intent.putExtra("classid", classId);
        intent.putExtra("checkinid", checkinId);
        intent.putExtra(AppConstants.SHARED_CONFIG_VALUE, shareData);
        context.startActivity(intent);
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
        // Reads the ids that start put into the intent. Opening this screen another way sends null
        // for both.
        params.put("checkinid", getIntent().getStringExtra("checkinid"));
        params.put("classid", getIntent().getStringExtra("classid"));
    }
}
