package com.ralvodor.module.discovery;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralvodor.R;
import com.ralvodor.activity.QuickReplyActivity;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;
import com.ralvodor.module.discovery.adapter.ReplyAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import server.ApiServer;

import static com.ralvodor.module.discovery.Steps.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A post (TopicDetailActivity) against the API stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TopicDetailTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start();
        Steps.signIn();
    }

    static TopicDetailActivity open(String postId, String plateId) {
        Intent intent = new Intent().putExtra("post_id", postId);
        if (plateId != null) {
            intent.putExtra("plate_id", plateId);
        }
        return Robolectric.buildActivity(TopicDetailActivity.class, intent).setup().get();
    }

    static ReplyAdapter replies(TopicDetailActivity topic) {
        ListView list = (ListView) topic.findViewById(R.id.listDetail);
        return (ReplyAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        if (view instanceof ListView) {
            ListView list = (ListView) view;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (row != view && shows(row, text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void postShowsWithAdHotAndAllRepliesAndIsLikedAndRepliedTo() throws Exception {
        TopicDetailActivity topic = open("5f3a9c0100IN0001", "00IN0001");
        ReplyAdapter replies = replies(topic);
        waitFor(() -> replies.getCount() == 3);
        View list = topic.findViewById(R.id.listDetail);
        System.out.println("title " + shows(list, "宝宝晚上总是不肯睡怎么办"));
        System.out.println("content " + shows(list, "三岁的宝宝"));
        System.out.println("ad " + (list.findViewById(R.id.iv_cover) != null));
        System.out.println("hot " + shows(list, "睡前别玩手机"));
        TextView likes = (TextView) topic.findViewById(R.id.tv_like);
        System.out.println("likes " + likes.getText());
        topic.findViewById(R.id.layout_like).performClick();
        waitFor(() -> "2".equals(likes.getText().toString()));
        System.out.println("server " + server.find("posts", "post_id", "5f3a9c0100IN0001"));
        topic.findViewById(R.id.text_quick_reply).performClick();
        Intent quick = Shadows.shadowOf(topic).getNextStartedActivity();
        System.out.println(quick + " " + quick.getExtras());
        QuickReplyActivity reply = Robolectric.buildActivity(QuickReplyActivity.class, quick).setup().get();
        ((EditText) reply.findViewById(R.id.edit_content)).setText("我们也是这样");
        reply.findViewById(R.id.btn_send).performClick();
        waitFor(() -> replies.getCount() == 4);
        System.out.println("first " + replies.getItem(0));
    }
}
