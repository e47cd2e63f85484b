/*
 * Hosts the conversation screen: initView creates a ConversationView and shows its itemView. The
 * fragment then forwards event handlers, visibility callbacks and refresh requests to that view.
 * Each forwarding method does nothing until initView has run, because view is still null.
 * onDestroy unregisters the view's connection listener.
 */
package com.ralvodor.homepage.fragment;

import android.os.Bundle;

import com.ralvodor.homepage.conversation.ConversationView;
import com.ralvodor.sharelibrary.event.ContactEvent;
import com.ralvodor.sharelibrary.event.MessageRefreshEvent;
import com.ralvodor.event.RefreshEvent;
import com.ralvodor.sharelibrary.event.UserEvent;
import com.ralvodor.util.LogUtil;

/**
 * homepage 会话界面
 */

public class ConversationFragment extends BaseFragment {

    public static final String INTENT_INT_INDEX = "index";

    ConversationView view;
    /**
     * Last value given to onHiddenChanged; onResume checks it.
     */
    private boolean hidden;

    public static ConversationFragment newInstance(int index, boolean isMustRefresh) {
        ConversationFragment fragment = new ConversationFragment();
        return fragment;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        super.initView(savedInstanceState);
        view = new ConversationView(getContext());
        setContentView(view.itemView);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public void onEventMainThread(RefreshEvent d) {
        if (view != null) {
            view.onRefreshEvent(d);
        }
    }

    public void onEventMainThread(MessageRefreshEvent event) {
        if (view != null) {
            view.onGroupEvent(event);
        }
    }

    /**
     * Becoming visible calls reloadData on the view, while becoming invisible calls loadData.
     */
    public void onVisible() {
        if (view != null) {
            view.reloadData();
        }
    }

    public void onInvisible() {
        if (view != null) {
            view.loadData();
        }
    }

    public void onEventMainThread(ContactEvent event) {
        if (view != null) {
            view.removeConversation(event);
        }
    }

    public void onEventMainThread(UserEvent event) {
        if (view != null) {
            view.onMessageEvent(event);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if(!hidden){
            LogUtil.error("HiddenChanged", "-------HiddenChanged");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered before super.onDestroy runs, and only if initView created the view.
        if (view != null) {
            view.unregisterConnectionListener();
        }
        super.onDestroy();
    }

    /**
     * Lets other code ask the list to refresh; this does nothing before initView.
     */
    public void refreshList(){
        if(view != null){
            view.onResumeRefresh();
        }
    }
}
