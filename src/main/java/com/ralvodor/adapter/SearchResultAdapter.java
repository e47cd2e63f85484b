/*
 * Shows contact search results through the contact list adapter. The constructor passes null as
 * the base's last argument, and header gives null for every row. title marks the keyword stored by
 * setKeyword inside each shown name; setKeyword only stores the text and does not notify the list.
 */
package com.ralvodor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.ralvodor.bean.ChatUser;

import java.util.List;

/** Contacts found by a search, without sections, the searched text marked in each name. */
public class SearchResultAdapter extends ContactListAdapter {
    private String keyword;

    public SearchResultAdapter(Context context, List<ChatUser> users, View.OnClickListener clickListener) {
        super(context, users, clickListener, null);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    protected String header(int position) {
        return null;
    }

    @Override
    protected CharSequence title(ChatUser user) {
        String name = name(user);
        SpannableString text = new SpannableString(name);
        // Only the first, case-sensitive occurrence is marked, and an empty or null keyword gives
        // -1, so no span is set. Example: name "Li Xiaoming" with keyword "Xiao" gives at 3 and a
        // span over 3..7.
        int at = TextUtils.isEmpty(keyword) ? -1 : name.indexOf(keyword);
        if (at >= 0) {
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8A00")), at, at + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
