/*
 * Runs ClassChatItemPresenter's row actions on the home list's adapter. The constructor hands that
 * adapter to the base class and watches it. On every full data change, ClassLifeBean rows that are
 * not yet TimelineBean are replaced in place by TimelineBean wrappers. showReplyInput opens
 * QuickReplyActivity instead of an inline input. The written reply comes back through updateReply,
 * which posts it and, on success, adds it through the base class's addReply. The class id and nick
 * are read from the presenter at that moment.
 */
package com.ralvodor.module.home.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.ralvodor.R;
import com.ralvodor.activity.QuickReplyActivity;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.module.classchat.menu.ClassChatItemPresenter;
import com.ralvodor.parseBean.TimeLineAddParseBean;
import com.ralvodor.timeline.bean.TimelineBean;
import com.ralvodor.timeline.bean.TimelineReplyBean;
import com.ralvodor.util.JsonUtil;

import java.util.List;

import base.app.util.SharedPrefs;

/**
 * What the home timeline's rows do when tapped: what the class timeline's rows do (open, like,
 * reply, menus). A reply is written in QuickReplyActivity, handed back (updateReply) and sent here.
 * Rows the class timeline's code adds to the list (likes, replies) become home rows.
 */
public class TimelineFeedHelper extends ClassChatItemPresenter {

    private final TimelineListPresenter presenter;

    @SuppressWarnings("unchecked")
    public TimelineFeedHelper(TimelineListPresenter presenter) {
        this.presenter = presenter;
        // presenter.adapter must be a ClassListAdapter, or this cast throws when the helper is
        // built.
        setAdapter((com.ralvodor.adapter.ClassListAdapter) presenter.adapter);
        // Only onChanged is overridden, so ranged notifications such as item inserts do not
        // trigger the conversion; only full data-set changes do.
        presenter.adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                List items = TimelineFeedHelper.this.presenter.adapter.getItems();
                // Rows are replaced in the list getItems returns, and no further notification is
                // sent.
                for (int i = 0; i < items.size(); i++) {
                    Object row = items.get(i);
                    // Rows that are already TimelineBean are left alone, so a repeated
                    // notification wraps nothing twice.
                    if (row instanceof ClassLifeBean && !(row instanceof TimelineBean)) {
                        items.set(i, new TimelineBean((ClassLifeBean) row));
                    }
                }
            }
        });
    }

    @Override
    protected void showReplyInput(Context context, String replyId, String checkinid, String nick, String timelineid,
                                  ClassChatItemDataBean.ReplyData reply, int position) {
        // Only the timeline id and the quoted reply id go to QuickReplyActivity; the other
        // parameters are not used here.
        QuickReplyActivity.start(context, new TimelineReplyBean(timelineid, replyId));
    }

    /** Sends the reply written in QuickReplyActivity and shows it under its item. */
    public void updateReply(final TimelineReplyBean reply) {
        // Read once, so the sent request and the ReplyData added later carry the same class id.
        final String checkinid = presenter.getCheckinId();
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("checkinid", checkinid);
        params.put("timelineid", reply.getTimelineid());
        params.put("quoteid", reply.getReplyid());
        params.put("content", reply.getContent());
        // A null picture or size is replaced, so both parameters are always sent.
        params.put("vpic", reply.getVpic() == null ? "" : reply.getVpic());
        params.put("size", reply.getSize() == null ? "" : reply.getSize());
        HttpManager.getInstance().request(R.string.parent_timeline_reply, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                TimeLineAddParseBean result = JsonUtil.fromJson(response, TimeLineAddParseBean.class);
                // An unparsed or unsuccessful answer adds nothing, and no failure callback is
                // overridden.
                if (result == null || !result.isSuccess()) {
                    return;
                }
                ClassChatItemDataBean.ReplyData data = new ClassChatItemDataBean.ReplyData();
                data.replyid = result.replyid;
                data.checkinid = checkinid;
                // The author id comes from the saved "openid" preference, with a default when none
                // is saved.
                data.memberid = SharedPrefs.getString("openid", "");
                data.content = reply.getContent();
                data.quoteid = reply.getReplyid();
                // The nick is empty when the presenter has no checkinClass.
                String nick = presenter.checkinClass != null ? presenter.checkinClass.nick : "";
                addReply(data, data.memberid, nick);
            }
        });
    }
}
