/*
 * Lists every message of one chat conversation as a row with a timestamp and a preview. The rows
 * are in reverse of the order the conversation returns its messages. Tapping a row opens
 * FamilySelectorActivity, but only when that message carries a parsable request. All of the
 * conversation's messages are marked read once the list is built.
 */
package com.ralvodor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.ralvodor.R;
import com.ralvodor.adapter.ChatHomeAdapter;
import com.ralvodor.parseBean.FamilyMessageItemParseBean;
import com.ralvodor.util.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The family messages: those of the family account's conversation (extra "userId", else the
 * app's family account), newest first; opening the list reads them. A request to answer (one
 * carrying its FamilyMessageItemParseBean as JSON in attribute "msgBean") opens
 * FamilySelectorActivity.
 */
public class FamilyMessageListActivity extends FrameBaseActivity {

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chat_class_contact);
    }

    @Override
    protected void findViewById() {
        ((TextView) findViewById(R.id.title_bar_center_text)).setText(R.string.chat_family);
    }

    @Override
    protected void setListener() {
        View back = findViewById(R.id.navi_bar_leftbtn);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        String imid = getIntent().getStringExtra("userId");
        // A missing or empty "userId" falls back to the family account id held in resources.
        EMConversation conversation = EMChatManager.getInstance().getConversation(
                TextUtils.isEmpty(imid) ? getString(R.string.chat_family_imid) : imid);
        // Copied into a new list so the reverse below changes only this copy, not the
        // conversation's own list.
        final List<EMMessage> messages = new ArrayList<>(conversation.getAllMessages());
        Collections.reverse(messages);
        List<String> rows = new ArrayList<>();
        for (EMMessage m : messages) {
            // Rows are added in the same order as messages, so a row's position indexes straight
            // back into messages.
            rows.add(DateUtils.getTimestampString(new Date(m.getMsgTime())) + "  " + ChatHomeAdapter.preview(this, m));
        }
        ListView list = (ListView) findViewById(R.id.lv_contacts);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A missing "msgBean" attribute is read as the empty string.
                FamilyMessageItemParseBean request = JsonUtil.fromJson(messages.get(position).getStringAttribute("msgBean", ""),
                        FamilyMessageItemParseBean.class);
                // A message whose attribute does not parse to a request opens nothing.
                if (request != null) {
                    startActivity(new Intent(FamilyMessageListActivity.this, FamilySelectorActivity.class).putExtra("msgBean", request));
                }
            }
        });
        conversation.markAllMessagesAsRead();
    }

    @Override
    public void onClick(View v) {
        // Every click closes the screen; the back button is the only view registered for clicks.
        finish();
    }
}
