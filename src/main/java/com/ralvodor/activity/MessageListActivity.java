/*
 * Shows the class or community notification messages stored in a local database cache as a
 * pull-to-refresh list, loading 20 rows per page. The view hooks bind views and listeners, and
 * processBiz reads the list type from the launching intent, so it needs titleText and messageList
 * bound beforehand. Each page is read on a background task and appended to the shared messages
 * list, and the list is redrawn through the adapter or through MessageHandler. Tapping a row
 * stores it in selectedMessage and opens an action dialog chosen by its dataType. Reply, detail,
 * delete and report then all act on that stored row, and server replies come back through
 * MessageRequestCallback.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.adapter.NewsListAdapter;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.igexin.MessageDbCache;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.module.discovery.activity.TopicDetailActivity;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ClipboardUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.view.dialog.ActionListDialog;
import com.umeng.analytics.MobclickAgent;
import base.app.util.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/***
 * 消息列表
 */
public class MessageListActivity extends FrameBaseActivity implements View.OnClickListener {

    /**
     * Message code for MessageHandler; both the delayed redraw after a row tap and the redraw
     * after a delete send it.
     */
    private final static int MSG_REFRESH_LIST = 9527;
    /**
     * Rows per page; loadMessages offers load-more only when a page comes back full.
     */
    private final static int PAGE_SIZE = 20;

    private View backButton;
    private TextView titleText;
    private RefreshListView messageList;

    private Dialog confirmDialog;
    private ActionListDialog moreDialog;
    private ActionListDialog detailDialog;
    private ActionListDialog deleteDialog;
    private NewsListAdapter adapter;
    /**
     * Rows from every page loaded so far; a refresh clears it, load-more appends to it, and
     * deletes remove from it.
     */
    private List<ClassAndCommunityMessageBean> messages = new ArrayList<ClassAndCommunityMessageBean>();
    private String messageType = "1"; // 默认是班级通知
    private ClassAndCommunityMessageBean selectedMessage = null;
    private HttpCallback responseCallback = new MessageRequestCallback();
    /**
     * Page of the local cache to read next; it starts at 1, a pull-to-refresh resets it to 1 and
     * load-more increments it before loading.
     */
    private int pageIndex = 1;
    private Handler handler;
    private View emptyView;
    private String openId;
    private String[] reportReasons;
    private int actionType; // the type of the menu shown last

    @Override
    protected void loadLayout() {
        MobclickAgent.onEvent(this, "ST_PAGE_MESSAGE");
        setContentView(R.layout.home_message_activity);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.imgBack);
        backButton.setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.text_title);
        messageList = (RefreshListView) findViewById(R.id.listMessages);
        emptyView = findViewById(R.id.tv_no_msg);
        ((TextView) backButton.findViewById(R.id.text_back)).setText(R.string.news);
        messageList.setFooterDividersEnabled(false); // 去除底部分割线
        messageList.setmEnableAutoLoad(true);
        messageList.setPullRefreshEnable(true);
        ClipboardUtil.bindScrollToTop(findViewById(R.id.fl_title_bar), messageList);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        messageList.setMyListViewListener(new RefreshListView.RefreshListener() {

            @Override
            public void onRefresh() {
                // A refresh reloads from the first page, which makes loadMessages clear the
                // accumulated rows before adding the new ones.
                pageIndex = 1;
                loadMessages(pageIndex);
            }

            @Override
            public void onLoadMore() {
                // The page number is raised before the query and is not lowered again when that
                // page turns out to be empty.
                pageIndex++;
                loadMessages(pageIndex);
            }
        });

    }

    @Override
    protected void processBiz() {
        // The handler is created here, so onClick and the delete paths depend on processBiz having
        // run.
        handler = new MessageHandler(this);
        messageType = getIntent().getStringExtra("type");
        // Resets the stored unread counter to "0" as soon as the list is opened.
        SharedPrefs.putString("UNRENADMESS", "0"); // 清0

        // Only "1" and "2" set a title; any other type keeps the layout's default title.
        if ("1".equals(messageType)) {
            titleText.setText(R.string.class_news);
        } else if ("2".equals(messageType)) {
            titleText.setText(R.string.community_news);
        }

        messageList.setAdapter(adapter);
        loadMessages(pageIndex);

        reportReasons = new String[] {getString(R.string.huatidetail_jubao_1), getString(R.string.huatidetail_jubao_2),
                getString(R.string.huatidetail_jubao_3), getString(R.string.huatidetail_jubao_4)};

        // Runs the cache update off the main thread, passing a new bean with isRead set to 0 to
        // the class or community update that matches messageType.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                ClassAndCommunityMessageBean message = new ClassAndCommunityMessageBean();
                message.isRead = 0;
                if ("1".equals(messageType)) {
                    MessageDbCache.getInstance().updateClassMessages(message, openId);
                } else if ("2".equals(messageType)) {
                    MessageDbCache.getInstance().updateCommunityMessages(message, openId);
                }
                return null;
            }
        }.execute();

    }

    @Override
    public void refresh(Object... param) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending redraw messages, including the delayed one posted after a row tap, so none
        // runs after the activity is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns result code 5001 to the caller whether the back key or the back button in the
        // title bar is used.
        setResult(5001);
        finish();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.imgIcon:
            case R.id.textTitle:
                // The tapped view carries its message bean as a tag; the bean is kept in
                // selectedMessage for the actions that follow.
                selectedMessage = (ClassAndCommunityMessageBean) v.getTag();
                if (selectedMessage != null) {
                    int dataType = selectedMessage.dataType;
                    // Because && binds tighter than ||, dataType 29 opens the profile even when
                    // memberid is empty. Example: memberid "" with dataType 11 does nothing, while
                    // memberid "" with dataType 29 still starts the user page.
                    if (!TextUtils.isEmpty(selectedMessage.memberid)
                            && (1 == dataType || 11 == dataType) || 29 == dataType) {
                        intent.putExtra("targetid", selectedMessage.memberid);
                        intent.putExtra("showName", selectedMessage.nick);
                        intent.putExtra("showIconUrl", selectedMessage.photo);
                        Bundle mBundle = new Bundle();
                        mBundle.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(selectedMessage.memberid));
                        mBundle.putString("INTENT_USER_NAME", selectedMessage.nick);
                        intent.putExtras(mBundle);
                        IntentHelper.prepareUserIntent(MessageListActivity.this, intent);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.bg_layout:
                // A tap on the row background opens the action dialog for that row's type.
                selectedMessage = (ClassAndCommunityMessageBean) v.getTag();
                if (selectedMessage != null) {
                    showActionsForType();

                    if ("1".equals(messageType)) {
                        MobclickAgent.onEvent(this, "event_message_class_msg_item_click");
                    } else if ("2".equals(messageType)) {
                        MobclickAgent.onEvent(this, "event_message_community_msg_item_click");
                    }
                    // The bean is changed in place, and the redraw below refreshes the row about
                    // 200 ms later.
                    selectedMessage.status = "2";
                    handler.sendEmptyMessageDelayed(MSG_REFRESH_LIST, 200);
                }
                break;
            case R.id.imgBack:
                onBackPressed();
                break;
            default:
                break;
        }

    }

    /**
     * 加载本地数据库
     *
     * @param page
     */
    private void loadMessages(final int page) {
        // Reads one page from the local cache in the background and updates the list on the main
        // thread.
        new AsyncTask<Void, Void, List<ClassAndCommunityMessageBean>>() {

            @Override
            protected List<ClassAndCommunityMessageBean> doInBackground(Void... voids) {
                // openId is read here on the background thread and also stored in the field, where
                // the update task in processBiz reads it.
                openId = SharedPrefs.getString("openid", "");
                List<ClassAndCommunityMessageBean> messages = TextUtils.equals("1", messageType) ? MessageDbCache.getInstance().queryClassMessages(openId, page) : MessageDbCache
                        .getInstance().queryCommunityMessages(openId, page);
                return messages;
            }

            @Override
            protected void onPostExecute(List<ClassAndCommunityMessageBean> messages) {
                super.onPostExecute(messages);
                stopRefreshAndLoad();
                // A null or empty page leaves the accumulated rows untouched and only decides
                // between the list and the empty view.
                if (messages != null && !messages.isEmpty()) {
                    // The pageIndex field is checked here instead of the page argument, so the
                    // rows are cleared only when the current page is the first.
                    if (pageIndex <= 1) {
                        MessageListActivity.this.messages.clear();
                    }
                    MessageListActivity.this.messages.addAll(messages);
                    // A full page enables load-more and an incomplete page marks the end. Example:
                    // 20 rows is more than 19, so load-more stays on; 12 rows switches it off and
                    // shows no more data.
                    if (messages.size() > PAGE_SIZE - 1) {
                        messageList.setPullLoadEnable(true);
                        messageList.setNoMoreData(false);
                    } else {
                        messageList.setPullLoadEnable(false);
                        messageList.setNoMoreData(true);
                    }
                    showMessages(MessageListActivity.this.messages);
                } else {
                    // The empty view replaces the list only when nothing at all has been loaded,
                    // so an empty later page keeps the earlier rows on screen.
                    if (MessageListActivity.this.messages == null || MessageListActivity.this.messages.isEmpty()) {
                        messageList.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        messageList.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                    }
                    messageList.setPullLoadEnable(false);
                }
            }
        }.execute();
    }

    /**
     * 刷新列表UI
     *
     * @param msgs
     */
    private void showMessages(List<ClassAndCommunityMessageBean> msgs) {
        // The adapter is built once, with mode 0 for class lists and mode 1 for community lists;
        // later pages only notify it. Any type other than "1" or "2" leaves the adapter unset.
        if ("1".equals(messageType) && msgs != null) {
            if (adapter == null) {
                adapter = new NewsListAdapter(this, msgs, 0);
                messageList.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        } else if ("2".equals(messageType) && msgs != null) {
            if (adapter == null) {
                adapter = new NewsListAdapter(this, msgs, 1);
                messageList.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 停止刷新、加载更多数据
     */
    private void stopRefreshAndLoad() {
        messageList.stopRefresh();// 停止刷新
        messageList.stopLoadMore();// 停止loadmore
    }

    /**
     * 点击消息弹出功能
     *
     * @param type 1、2 回复,详情,删除,举报<br>
     *             3、4 详情,删除<br>
     *             其他 删除
     */
    private void showActionDialog(final int type) {
        // The listeners below read this field when an item is clicked, not the type passed when
        // the dialog was built. moreDialog is reused for both types 1 and 2, so its detail item
        // still opens the right page.
        actionType = type;
        if (type == 1 || type == 2) {
            // Each of the three dialogs is built on first use and kept, so its items and listener
            // are set only once.
            if (moreDialog == null) {
                moreDialog = new ActionListDialog(MessageListActivity.this);
                ArrayList<String> items = new ArrayList<String>(4);
                items.add(getString(R.string.homemes_dailog_reply));
                items.add(getString(R.string.homemes_dailog_detail));
                items.add(getString(R.string.homemes_dailog_del));
                items.add(getString(R.string.homemes_dailog_jubao));
                moreDialog.setItems(items);
                ActionListDialog.ItemClickListener listener = new ActionListDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        switch (position) {
                            case 0:
                                // 回复消息
                                replyMessage();
                                break;
                            case 1:
                                // 跳转详情
                                openDetail(actionType);
                                break;
                            case 2:
                                // 删除消息
                                confirmDelete();
                                break;
                            case 3:
                                // 举报
                                showReportDialog();
                                break;
                            default:
                                break;
                        }
                    }
                };
                moreDialog.setOnItemClickListener(listener);
                addDialog(moreDialog);
            }
            moreDialog.show();
        } else if (type == 4 || type == 3) {
            if (detailDialog == null) {
                detailDialog = new ActionListDialog(MessageListActivity.this);
                ArrayList<String> items = new ArrayList<String>(2);
                items.add(getString(R.string.homemes_dailog_detail));
                items.add(getString(R.string.homemes_dailog_del));
                detailDialog.setItems(items);
                ActionListDialog.ItemClickListener listener = new ActionListDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        switch (position) {
                            case 0:
                                // 链接跳转
                                openDetail(actionType);
                                break;
                            case 1:
                                // 删除消息
                                confirmDelete();
                                break;
                            default:
                                break;
                        }
                    }
                };
                detailDialog.setOnItemClickListener(listener);
                addDialog(detailDialog);
            }
            detailDialog.show();
        } else {
            // Any type except 1 to 4 only offers delete. Example: a message with dataType 7
            // reaches this branch through the default case in showActionsForType.
            if (deleteDialog == null) {
                deleteDialog = new ActionListDialog(MessageListActivity.this);
                ArrayList<String> items = new ArrayList<String>(1);
                items.add(getString(R.string.homemes_dailog_del));
                deleteDialog.setItems(items);
                ActionListDialog.ItemClickListener listener = new ActionListDialog.ItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        switch (position) {
                            case 0:
                                // 删除消息
                                confirmDelete();
                                break;
                            default:
                                break;
                        }
                    }
                };
                deleteDialog.setOnItemClickListener(listener);
                addDialog(deleteDialog);
            }
            deleteDialog.show();
        }
    }

    /**
     * 详情点击
     */
    private void openDetail(int type) {
        if ("1".equals(messageType)) {
            MobclickAgent.onEvent(this, "event_message_class_msg_item_click_detail");
        } else {
            MobclickAgent.onEvent(this, "event_message_community_msg_item_click_detail");
        }
        // Types 1 and 3 open the class timeline detail, and types 2 and 4 open the community
        // topic. No other type gets a detail item in its dialog.
        if (type == 3 || type == 1) {
            openClassDetail();
        }
        if (type == 2 || type == 4) {
            openCommunityTopic();
        }
    }

    /**
     * 进入回复消息页面
     */
    private void replyMessage() {
        if (selectedMessage != null) {
            Intent intent = new Intent();
            intent.setClass(MessageListActivity.this, ClassChatDetailReplyAcitivity.class);
            intent.putExtra("checkinid", "");
            intent.putExtra("timelineid", String.valueOf(selectedMessage.timelineid));
            intent.putExtra("huatiReplyName", selectedMessage.nick);
            intent.putExtra("huatiReplyContent", selectedMessage.content);
            intent.putExtra("replyid", String.valueOf(selectedMessage.replyid));
            // Class replies carry only the timeline and reply ids, while community replies also
            // pass the post id and the topic-reply flag.
            if (TextUtils.equals("1", messageType)) {
                MobclickAgent.onEvent(this, "event_message_class_msg_item_click_reply");
            } else {
                MobclickAgent.onEvent(this, "event_message_community_msg_item_click_reply");
                intent.putExtra("isReplyHuati", true);
                intent.putExtra("post_id", selectedMessage.postid);
            }
            // onActivityResult only calls super, so nothing in this list is updated when the reply
            // screen returns.
            startActivityForResult(intent, 888);
        }
    }

    /**
     * 删除确认
     */
    private void confirmDelete() {
        // The dialog is kept in a field so the confirm listener can dismiss it before deleting;
        // the last argument passes null for the second listener.
        confirmDialog = DialogUtil.showConfirmDialog(MessageListActivity.this, R.string.homemes_msg_del, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                deleteMessage();
            }
        }, null);
    }

    /**
     * 删除消息
     */
    private void deleteMessage() {
        if (selectedMessage != null) {
            // Class messages are deleted on the server, and the row leaves the list only when
            // MessageRequestCallback gets errcode 0. Community messages are removed from the list
            // and redrawn at once, without any request.
            if ("1".equals(messageType)) {
                RequestParams params = new RequestParams();
                params.setShowLoading(this, true);
                params.put("id", String.valueOf(selectedMessage.timelineid));
                HttpManager.getInstance().request(R.string.parent_notice_delete, params, responseCallback);
            } else {
                ToastUtil.show(MessageListActivity.this, getString(R.string.chatdetail_tip3));
                messages.remove(selectedMessage);
                handler.sendEmptyMessage(MSG_REFRESH_LIST);
            }
            // The cache row is deleted straight away for both types, before any server reply
            // arrives.
            MessageDbCache.getInstance().deleteMessage(selectedMessage.id);
        }
    }

    /**
     * 举报对话框
     */
    private void showReportDialog() {
        new AlertDialog.Builder(this).setTitle(getString(R.string.usershow_jubao_tip)).setItems(reportReasons, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                reportMessage(which);
                dialogInterface.dismiss();
                ToastUtil.show(MessageListActivity.this, MessageListActivity.this.getString(R.string.huati_chatdetail_jubao_pop));
            }
        }).create().show();
    }

    /**
     * 举报消息
     * 
     * @param which 举报原因在列表的下标位置
     */
    private void reportMessage(int which) {
        // Only non-community lists send a report request, but showReportDialog still shows its
        // toast in every case.
        if (!"2".equals(messageType)) {
            RequestParams params = new RequestParams();
            if (selectedMessage != null) {
                params.put("timelineid", selectedMessage.timelineid);
            }
            // The index is checked so that a position outside the reasons array leaves out the
            // reason parameter instead of throwing.
            if (which < reportReasons.length) {
                params.put("reason", reportReasons[which]);
            }
            HttpManager.getInstance().request(R.string.parent_timeline_report, params, responseCallback);
        }
    }

    /**
     * 根据类型弹出不同弹框
     */
    private void showActionsForType() {
        if (selectedMessage != null) {
            // Maps the row's dataType to a dialog type: 1 goes to reply/detail/delete/report for
            // the class, and 11, 20, 22 and 23 go to the same set for the community.
            switch (selectedMessage.dataType) {
                case 1:
                    showActionDialog(1);
                    break;
                // These types open no dialog at all, although the caller still logs the tap and
                // schedules the redraw.
                case 3:
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                    break;
                case 11:
                case 20:
                case 22:
                case 23:
                    showActionDialog(2);
                    break;
                // 26 gets detail and delete for the class timeline.
                case 26:
                    showActionDialog(3);
                    break;
                case 29:
                    // 29 gets detail and delete, going to the community topic when style is "5"
                    // and to the class timeline otherwise.
                    if ("5".equals(selectedMessage.style)) {
                        showActionDialog(4);
                    } else {
                        showActionDialog(3);
                    }
                    break;
                default:
                    if (selectedMessage != null) {
                        // Unlisted types pass their own value. Example: dataType 2 gets the
                        // community reply dialog, and any value above 4 gets the delete-only
                        // dialog.
                        showActionDialog(selectedMessage.dataType);
                    }
                    break;
            }
        }
    }

    /**
     * 进入班级动态详情页面
     */
    private void openClassDetail() {
        if (selectedMessage != null) {
            CheckinClassBean bean = new CheckinClassBean();
            Intent intent = new Intent(MessageListActivity.this, ClassChatDetailActivity.class);
            // The detail page receives only the timeline id, wrapped in a new CheckinClassBean.
            bean.timelineid = String.valueOf(selectedMessage.timelineid);
            intent.putExtra("classInfo", bean);
            intent.putExtra("backString", getString(R.string.class_news));
            startActivity(intent);
        }
    }

    /**
     * 跳转社区话题详情页
     */
    private void openCommunityTopic() {
        if (selectedMessage != null) {
            Intent intent = new Intent(MessageListActivity.this, TopicDetailActivity.class);
            // The topic page takes a single id built from the post id and plate id joined by three
            // underscores.
            intent.putExtra("id", selectedMessage.postid + "___" + selectedMessage.plateid);
            intent.putExtra("COMMUNITY_IS_NEW", true);
            intent.putExtra("backString", getString(R.string.community_news));
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /** 请求结果响应 */
    private class MessageRequestCallback extends HttpCallback2 {
        /**
         * Handles server replies for deletes and reports; the report reply falls through to the
         * refresh stop without further handling.
         */
        @Override
        public void onSuccess(int resourceId, String what) {
            switch (resourceId) {
                case R.string.api_parent_notice_remove:
                case R.string.parent_notice_delete:
                    // Both delete resources are parsed the same way, and anything other than
                    // errcode 0, or an unparsable body, leaves the list unchanged.
                    BaseBean deleteBean = JsonUtil.fromJson(what, BaseBean.class);
                    if (deleteBean != null && deleteBean.errcode == 0) {
                        ToastUtil.show(MessageListActivity.this, getString(R.string.chatdetail_tip3));
                        // This removes whichever message is selected when the reply arrives.
                        messages.remove(selectedMessage);
                        handler.sendEmptyMessage(MSG_REFRESH_LIST);
                    }
                    break;
            }
            // Stops the refresh and load-more indicators after every reply, whatever the resource
            // id, and onFailure does the same.
            stopRefreshAndLoad();
        }

        @Override
        public void onFailure(int resourceId, Throwable throwable) {
            stopRefreshAndLoad();
        }
    }

    /**
     * Redraws the list on the main thread. Holding the activity only weakly means a pending
     * message does not keep it alive.
     */
    private class MessageHandler extends Handler {
        private WeakReference<Context> contextRef;

        public MessageHandler(Context context) {
            contextRef = new WeakReference<Context>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the activity has been collected are ignored.
            if (contextRef.get() != null) {
                switch (msg.what) {
                    case MSG_REFRESH_LIST:
                        adapter.notifyDataSetChanged();
                        break;
                }
            }
        }
    }
}
