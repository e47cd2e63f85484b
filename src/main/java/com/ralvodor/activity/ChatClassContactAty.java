/*
 * Loads a class's members once in processBiz, turns each MemberImidParseBean into a ChatUser and
 * shows them through ContactListAdapter. This activity is passed to the adapter. onClick treats
 * any view other than the back button as a contact and reads its ChatUser from the view's tag.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.adapter.ContactListAdapter;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.helper.ChatUserHelper;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.MemberImidParseBean;
import com.ralvodor.parseBean.base.BasisBean;
import com.ralvodor.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a class (extras "classid", "classname"): with "type" 1 a tap returns the member
 * (result extra "ChatUser"), otherwise it opens the chat with the member.
 */
public class ChatClassContactAty extends FrameBaseActivity {
    /**
     * Shared with the adapter, which is told to refresh after members are appended.
     */
    private final List<ChatUser> members = new ArrayList<>();
    private ContactListAdapter adapter;

    /**
     * Only the data list of the member answer is read here; the other fields come from BasisBean.
     */
    static class MembersParseBean extends BasisBean {
        List<MemberImidParseBean> data;
    }

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chat_class_contact);
    }

    @Override
    protected void findViewById() {
        ((TextView) findViewById(R.id.title_bar_center_text)).setText(getIntent().getStringExtra("classname"));
        adapter = new ContactListAdapter(this, members, this, null);
        ((ListView) findViewById(R.id.lv_contacts)).setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        View back = findViewById(R.id.navi_bar_leftbtn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        RequestParams rp = new RequestParams();
        rp.put("classid", getIntent().getStringExtra("classid"));
        HttpManager.getInstance().request(R.string.parent_class_member, rp, new HttpCallback2() {
            @Override
            public void onSuccess(int tag, String result) {
                MembersParseBean bean = JsonUtil.fromJson(result, MembersParseBean.class);
                // An answer that fails or cannot be parsed leaves the list empty and shows no
                // message.
                if (bean != null && bean.data != null) {
                    for (MemberImidParseBean m : bean.data) {
                        members.add(m.getUserBean());
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.navi_bar_leftbtn) {
            finish();
        } else if (getIntent().getIntExtra("type", 0) == 1) {
            setResult(RESULT_OK, new Intent().putExtra("ChatUser", (ChatUser) v.getTag()));
            finish();
        } else {
            ChatUserHelper.openChat(this, (ChatUser) v.getTag());
        }
    }
}
