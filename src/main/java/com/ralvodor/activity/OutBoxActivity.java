/*
 * Lists unsent posts stored in SharedPrefs as JSON, one string per numbered key plus a count key,
 * through a RowAdapter over the items list. load rebuilds items from slots 1..count on each
 * onResume. delete rewrites the slots from items, so the stored slots and the list positions stay
 * in step. resend hands the chosen post to PublishService and then removes it from the outbox at
 * once.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.activity.base.SimpleListActivity;
import com.ralvodor.activity.base.SimpleTitleActivity;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.common.AppConstants;
import com.ralvodor.publish.PublishService;
import com.ralvodor.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import base.app.util.SharedPrefs;

/**
 * The outbox: posts kept on the device because they could not be sent (slots 1..count under
 * AppConstants.OUTBOX_DETAIL_KEY). A tap sends one again, a long press deletes it.
 */
public class OutBoxActivity extends SimpleTitleActivity {

    /**
     * The adapter reads this list directly, so it is changed in place and never replaced.
     */
    private final List<ChatdetailPublish> items = new ArrayList<>();
    private ListView listView;
    private TextView emptyView;
    private final BaseAdapter adapter = new SimpleListActivity.RowAdapter<ChatdetailPublish>(items) {
        @Override
        protected String getRowTitle(ChatdetailPublish item) {
            // Row text prefers pContent, then content; if both are empty it uses
            // R.string.outbox_media with the image count, which is 0 when images is null.
            String text = !TextUtils.isEmpty(item.pContent) ? item.pContent : item.content;
            if (TextUtils.isEmpty(text)) {
                text = getString(R.string.outbox_media, item.images == null ? 0 : item.images.size());
            }
            return text;
        }

        @Override
        protected String getRowSubtitle(ChatdetailPublish item) {
            return item.classname;
        }
    };

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_simple_list);
    }

    @Override
    protected void findViewById() {
        setupTitle(R.string.outbox_title);
        listView = (ListView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.text_empty);
        listView.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                resend(position);
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                new AlertDialog.Builder(OutBoxActivity.this)
                        .setMessage(R.string.outbox_delete)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delete(position);
                            }
                        }).show();
                return true;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume shows the outbox as stored now, not as it was when the screen
        // was created.
        load();
    }

    private void load() {
        items.clear();
        int count = SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, 0);
        for (int i = 1; i <= count; i++) {
            // Slots that yield null are skipped, so until delete rewrites the slots, a list
            // position can sit below its slot number.
            ChatdetailPublish item = JsonUtil.fromJson(SharedPrefs.getString(AppConstants.OUTBOX_DETAIL_KEY + i, ""),
                    ChatdetailPublish.class);
            if (item != null) {
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void resend(int position) {
        Intent intent = new Intent(getApplicationContext(), PublishService.class);
        intent.putExtra("chatdetailPublish", items.get(position));
        // The list position is passed as the outbox id, and delete(position) below then renumbers
        // the slots.
        intent.putExtra("publishIdFromOutBox", position);
        intent.putExtra("sendnow", true);
        startService(intent);
        // The post leaves the outbox as soon as the service is started, not when sending succeeds.
        delete(position);
    }

    /** Takes one slot out; the later ones move down so the slots stay 1..count. */
    private void delete(int position) {
        items.remove(position);
        int count = SharedPrefs.getInt(AppConstants.OUTBOX_COUNT_KEY, 0);
        // Rewrites slots 1..size from the list; e.g. deleting position 1 of 3 copies items 0 and 1
        // into slots 1 and 2.
        for (int i = 0; i < items.size(); i++) {
            SharedPrefs.putString(AppConstants.OUTBOX_DETAIL_KEY + (i + 1), JsonUtil.toJson(items.get(i)));
        }
        // Slots past the new size, up to the old count, are blanked so no stale post remains; with
        // count 3 and 2 items left, slot 3 becomes empty and the count becomes 2.
        for (int i = items.size() + 1; i <= count; i++) {
            SharedPrefs.putString(AppConstants.OUTBOX_DETAIL_KEY + i, "");
        }
        SharedPrefs.putInt(AppConstants.OUTBOX_COUNT_KEY, items.size());
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
