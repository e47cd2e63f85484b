package com.ralvodor.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.util.DateUtils;
import com.ralvodor.R;
import com.ralvodor.adapter.ChatHomeAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The family messages: those of the family account's conversation (extra "userId", else the
 * app's family account), newest first; opening the list reads them.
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
        EMConversation conversation = EMChatManager.getInstance().getConversation(
                TextUtils.isEmpty(imid) ? getString(R.string.chat_family_imid) : imid);
        List<String> rows = new ArrayList<>();
        for (EMMessage m : conversation.getAllMessages()) {
            rows.add(DateUtils.getTimestampString(new Date(m.getMsgTime())) + "  " + ChatHomeAdapter.preview(this, m));
        }
        Collections.reverse(rows);
        ((ListView) findViewById(R.id.lv_contacts)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        conversation.markAllMessagesAsRead();
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
