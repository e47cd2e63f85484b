package com.ralvodor.timeline.bean;

import android.content.Context;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassLifeBean;
import com.ralvodor.parseBean.TimelineFeedParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.bean.live.LiveProgrammeBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of the class feed as the home timeline reads it (the answer of parent_timeline_feed);
 * its rows are laid out the way the class timeline lays them out (TimelineFeedParseBean).
 */
public class TimelineFeedListParseBean extends BaseBean {
    public String checkinid;
    public ArrayList<ClassChatListBean> top;
    public ArrayList<ClassChatListBean> main;
    public String ckUrl;
    public String card;
    public String watchurl;
    public String programmeListPageUrl;
    public LiveProgrammeBean programme;

    private TimelineFeedParseBean asClassFeed() {
        TimelineFeedParseBean feed = new TimelineFeedParseBean();
        feed.main = main;
        return feed;
    }

    /** The rows of the main items. */
    public List<TimelineBean> listMainInClass(Context context, CheckinClassBean checkin) {
        List<TimelineBean> rows = new ArrayList<>();
        for (ClassLifeBean row : asClassFeed().listMainInClass(context, checkin)) {
            rows.add(new TimelineBean(row));
        }
        return rows;
    }

    /** The paging cursor after this page (see TimelineFeedParseBean.getLastTime). */
    public String getLastTime(int position) {
        return asClassFeed().getLastTime(position);
    }
}
