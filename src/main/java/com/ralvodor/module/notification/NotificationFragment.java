/*
 * Shows the notification list inside a host screen, optionally limited to one notification type,
 * and records analytics when a row is tapped. newInstance packs the filter and a position into the
 * arguments, loadData reads the filter back, and the custom loader passes it through toFlag into
 * both list requests. The first-page request also forwards the unacknowledged count to the host
 * when the host is a ClassGuideFragmentAty. The load-more request pages by sending the id of the
 * last row already held by the adapter.
 */
package com.ralvodor.module.notification;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvodor.R;
import com.ralvodor.fragment.ClassGuideFragmentAty;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.notification.NotificationBaseFragment;
import com.ralvodor.notification.NotificationListAdapter;
import com.ralvodor.notification.NotificationLoader;
import com.ralvodor.sharelibrary.bean.notification.NotificationListBean;
import com.ralvodor.sharelibrary.bean.notification.NotificationParentBean;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.JsonUtil;

import java.util.HashMap;
import java.util.List;

public class NotificationFragment extends NotificationBaseFragment {
    private static final String INTENT_POSITION_KEY = "INTENT_POSITION";
    private static final String ARG_HOMEWORK_KEY = "ARGS_HOMEWORK";
    /**
     * Null unless the host context is a ClassGuideFragmentAty; the first-page callback checks it
     * before reporting the unacknowledged count.
     */
    ClassGuideFragmentAty guideActivity;
    /**
     * Read from the arguments in loadData, so it stays false until then; it decides the type flag
     * sent by both list requests.
     */
    boolean homeworkOnly;
    private View placeholderView;
    private ViewGroup rootView;

    /**
     * The filter and position go into the argument Bundle, which the fragment keeps across
     * recreation, each under its own key.
     */
    public static NotificationFragment newInstance(boolean homeworkOnly, int position) {
        NotificationFragment fragment = new NotificationFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_HOMEWORK_KEY, homeworkOnly);
        args.putInt(INTENT_POSITION_KEY, position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        // instanceof also rejects null, so a fragment without a matching host leaves guideActivity
        // null.
        if (context instanceof ClassGuideFragmentAty) {
            guideActivity = (ClassGuideFragmentAty) context;
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        // The base class builds the view; the cast assumes its root is a ViewGroup.
        rootView = (ViewGroup) super.createContentView(inflater);
        Context context = getContext();
        placeholderView = new View(context);
        // Adds 50 dp of bottom padding, converted to pixels for the device density, so the last
        // rows can scroll above that space.
        listView.setPadding(0, 0, 0, DensityUtil.dip2px(context, 50.0F));
        return rootView;
    }

    @Override
    public void loadData() {
        super.loadData();
        setTrackerWorker(null);
        // Missing arguments count as false, which gives the -1 flag for every type.
        homeworkOnly = getArguments() != null && getArguments().getBoolean(ARG_HOMEWORK_KEY);
        NotificationLoader.reset();
    }

    @Override
    public NotificationListAdapter createListAdapter(Context context) {
        return new NotificationListAdapter(context, true) {
            @Override
            protected void onItemClick(NotificationListBean bean) {
                EventTracker.trackEvent(context, R.string.event_parent_notification_detail);

                HashMap<String, String> map = new HashMap<>();
                map.put("notify_id", bean.id);
                EventTracker.trackEvent(context, R.string.event_list_notification, map);
            }
        };
    }

    @Override
    public NotificationLoader createLoader() {
        return new NotificationLoader(getContext(), this) {
            @Override
            public void loadFirstPage() {
                // Captured so the nested callback can reach the loader, since this inside the
                // callback refers to the callback object.
                final NotificationLoader loader = this;
                // The first page sends no cursor id and false as the last argument; loadMore sends
                // a cursor and true, with the other values the same.
                api.requestList(
                        null,
                        toFlag(homeworkOnly),
                        1,
                        getPage(),
                        10,
                        false,
                        new HttpCallback2() {
                            @Override
                            public void onSuccess(int statusCode, String responseString) {
                                NotificationParentBean parentBean = JsonUtil.fromJson(
                                        responseString,
                                        NotificationParentBean.class);
                                // A parse failure or an unsuccessful response is routed to
                                // onFailure with status 0, so both end in the same failure state
                                // as a network error.
                                if (parentBean != null && parentBean.isSuccess()) {
                                    if (parentBean.data != null) {
                                        // Updates the host's unacknowledged count before handing
                                        // the rows and expired count to the loader.
                                        if (guideActivity != null) guideActivity.refreshNotificationAckNum(parentBean.data.noAckNum);
                                        loader.onLoaded(parentBean.data.list, parentBean.data.expiredCount);
                                    } else {
                                        // A successful response without data still completes the
                                        // load, with no rows and -1 as the expired count.
                                        loader.onLoaded(null, -1);
                                    }
                                } else {
                                    onFailure(0, new Throwable());
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Throwable error) {
                                loader.view.onLoadFailed();
                            }
                        });
            }

            @Override
            public void loadMore() {
                final NotificationLoader loader = this;
                String notifyId = null;
                List<NotificationListBean> list = NotificationFragment.this.adapter.getData();
                // The cursor is the last row's id only past page one; for example on page 2 with
                // ten rows shown, the tenth row's id is sent, while page 1 or an empty list sends
                // null.
                if (getPage() > 1 && list != null && !list.isEmpty()) {
                    NotificationListBean bean = list.get(list.size() - 1);
                    notifyId = bean == null ? null : bean.id;
                }
                api.requestList(
                        notifyId,
                        toFlag(homeworkOnly),
                        1,
                        getPage(),
                        10,
                        true,
                        new HttpCallback2() {
                            @Override
                            public void onSuccess(int statusCode, String responseString) {
                                NotificationParentBean parentBean = JsonUtil.fromJson(
                                        responseString,
                                        NotificationParentBean.class);
                                if (parentBean != null && parentBean.isSuccess()) {
                                    // Missing data is passed on as a null list rather than treated
                                    // as an error.
                                    loader.onMoreLoaded(parentBean.data == null ? null : parentBean.data.list);
                                } else {
                                    onFailure(0, new Throwable());
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Throwable error) {
                                // Stops the list's load-more indicator before the view is told the
                                // load failed.
                                listView.stopLoadMore();
                                loader.view.onLoadFailed();
                            }
                        });
            }
        };
    }

    // Type filter sent with the list request; -1 requests all notifications
    private int toFlag(boolean homeworkOnly) {
        // For example, homeworkOnly true sends 9 and false sends -1.
        return homeworkOnly ? 9 : -1;
    }
}
