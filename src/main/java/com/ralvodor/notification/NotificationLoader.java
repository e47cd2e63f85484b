package com.ralvodor.notification;

import android.content.Context;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;

import java.util.List;

/**
 * Loads a notification list page by page for its fragment: the subclass sends the requests
 * through api and hands the answers to onLoaded and onMoreLoaded.
 */
public abstract class NotificationLoader {
    /** The rows of a full page; a shorter page is the last. */
    public static final int PAGE_SIZE = 10;
    /** Bumped by reset: a loader of an earlier round starts again at page 1. */
    private static int round;

    protected final Api api = new Api();
    public final NotificationBaseFragment view;
    private int page = 1;
    private int myRound = round;

    public NotificationLoader(Context context, NotificationBaseFragment view) {
        this.view = view;
    }

    /** Every loader starts again from the first page. */
    public static void reset() {
        round++;
    }

    public abstract void loadFirstPage();

    public abstract void loadMore();

    /** The page to ask for next. */
    public int getPage() {
        if (myRound != round) {
            myRound = round;
            page = 1;
        }
        return page;
    }

    /** The first page came; expiredCount (-1 unknown) is the number of expired notifications left out. */
    public void onLoaded(List<NotificationListBean> list, int expiredCount) {
        getPage();
        page = 2;
        view.showList(list, false);
    }

    public void onMoreLoaded(List<NotificationListBean> list) {
        page = getPage() + 1;
        view.showList(list, true);
    }

    /** The notification list endpoint. */
    public static class Api {
        /**
         * One page of the notifications of type flag (-1 all) sent to role (1 parents); after
         * notifyId when given. The first page falls back to the last answer when offline.
         */
        public void requestList(String notifyId, int flag, int role, int page, int pageSize, boolean more,
                HttpCallback callback) {
            RequestParams params = new RequestParams();
            params.setUseCache(!more);
            params.put("lastid", notifyId);
            params.put("type", flag);
            params.put("roleid", role);
            params.put("page", page);
            params.put("pagesize", pageSize);
            HttpManager.getInstance().request(R.string.notify_parent_list, params, callback);
        }
    }
}
