/*
 * Shows a class's timeline as a paged, pull-to-refresh expandable list, in variants chosen by the
 * "style" intent extra that change the title, the write button and the empty-state text.
 * processBiz reads the class bean from the intent, builds the adapter over chatList and calls
 * loadData. requestList sends lasttime, pagesize and style, and RequestCallback hands each parsed
 * page to onTimelineLoaded, which appends it or replaces the lists when lastTime is 0. Taps reach
 * onClick by view id: a like is applied to the item at once and then sent, and replies, details
 * and chats open other screens. Before a screen or dialog opens, currentItem, currentReply and
 * currentBean are set, and they are read again when its result or menu choice arrives, so
 * onActivityResult and the dialog listeners act on the last tapped entry.
 */
package com.ralvodor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import base.app.util.NetworkUtil;
import base.app.util.SharedPrefs;

import com.ralvodor.R;
import com.ralvodor.adapter.ClassChatAdapter;
import com.ralvodor.bean.CalendarBean;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatDetailBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.bean.ClassChatListBean;
import com.ralvodor.bean.ClassDetailMessageReplyBean;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.parseBean.ClassTypeParseBean;
import com.ralvodor.parseBean.TimelineLikeParseBean;
import com.ralvodor.parseBean.TimelineListV2ParseBean;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.sharelibrary.view.XExpandableListView;
import com.ralvodor.util.ClipboardUtil;
import com.ralvodor.util.ConfigUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LoadingUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.UrlRouter;
import com.ralvodor.view.LinkSpan;
import com.ralvodor.view.dialog.ActionListDialog;
import com.ralvodor.viewopt.ClassChatItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 班级动态的列表
 */
public class ClassChatListActivity extends FrameBaseActivity {
    /***-----------  以下是内部使用的值 ------------------***/
    private static final int REQUEST_CODE_REFRESH = 1011;
    /**
     * Checked before any request code in onActivityResult, this result removes currentBean from
     * the list. REQUEST_CODE_REFRESH above triggers a full reload instead.
     */
    private static final int RESULT_REFRESH = 1012;

    /**
     * Sent as the "pagesize" string on every list request.
     */
    private int pageSize = 10;
    /**
     * Besides the listed values, processBiz also handles 6, -1 and -2. Styles -1 and -2 open the
     * detail screen with setHideResult true. The value is sent unchanged as "style".
     */
    private int styleLoadType = 0;// 0：正常加载数据，1：只加载未读评论，2：只加载通知列表；3:课程列表；4:菜谱列表,,,
    /**
     * onTimelineLoaded reads 0 as "this response replaces the lists". After each non-empty page it
     * is set to the last item's getTime(), so if a page ends with an item whose time is T, the
     * next load-more sends lasttime=T.
     */
    private long lastTime;// 最后一条记录的时间，继续下拉加载数据时使用,从0开始
    /**
     * Read from the "classInfo" extra and replaced on result 1003. Each loaded page overwrites its
     * unread count and class_status. It goes back to the caller in returnResult.
     */
    private CheckinClassBean checkinClass;
    private String title;// 标题
    /**
     * Copied once in processBiz. It is not refreshed when checkinClass is replaced on result 1003.
     */
    private String checkinId;

    /**
     * Passed to ClassChatAdapter when the adapter is built. The code only changes it in place
     * (clear, addAll, remove, set) followed by notifyDataSetChanged, and never assigns a new list.
     */
    private List<ClassChatListBean> chatList = new ArrayList<ClassChatListBean>();
    private List<CalendarBean.CalendarEvents> calendarEvents = new ArrayList<>();//日历
    /**
     * Cleared with the first page. Afterwards it changes only when a detail screen reports a
     * changed "top" flag.
     */
    private List<ClassChatListBean> topList = new ArrayList<>();//置顶
    /**
     * Null until processBiz runs, which is why several callbacks check it first.
     */
    private ClassChatAdapter adapter;
    private Dialog loadingDialog;

    // 当前点击的item信息，返回给更新界面时使用
    private ClassChatItemDataBean currentItem;
    /**
     * Item whose like was tapped last. The like request is sent for it.
     */
    private ClassChatItemDataBean likedItem;
    /**
     * The reply row last tapped. The option dialogs and the delete success handler read it at the
     * moment they run, not when the dialog was built.
     */
    private ClassChatItemDataBean.ReplyData currentReply;
    /**
     * Set by an avatar tap or by opening a detail screen. RESULT_REFRESH removes it from chatList.
     */
    private ClassChatListBean currentBean;
    /**
     * Both dialogs are created on first use, kept for reuse and registered through addDialog.
     */
    private ActionListDialog deleteDialog;
    private ActionListDialog optionsDialog;
    /**
     * The same list is given to optionsDialog.setItems. Before each show, the delete entry is
     * added or removed.
     */
    private ArrayList<String> optionItems;
    /**
     * The URL that ParseUtil.findUrl found in the tapped reply. Option 1 of the reply menu opens
     * it.
     */
    private String selectedContent;
    /**
     * The last parsed page. Its first checkin entry is treated as the current user, both for
     * naming local replies and for the nick update after result 1003.
     */
    private TimelineListV2ParseBean timelineData;

    /**
     * Shared by list and delete requests. Like requests use their own instance so each can carry
     * its target item.
     */
    private HttpCallback requestCallback = new RequestCallback();
    private ImageView loadingView;
    private View loadFailView;
    private View emptyView;

    /**
     * Returns the current class bean, which result 1003 may have replaced.
     */
    public CheckinClassBean getCheckinClassBean() {
        return checkinClass;
    }

    /**
     * Returns the display style read from the "style" extra.
     */
    public int getStyle_loadtype() {
        return styleLoadType;
    }

    private XExpandableListView listView;

    // top
    private View homeButton;
    private TextView classNameView;
    private TextView unreadMsgView;

    // bottom
    private View writeButton;

    @Override
    protected void loadLayout() {
        setContentView(R.layout.class_chat_list_activity);
    }

    @Override
    protected void findViewById() {
        homeButton = findViewById(R.id.imgToHome);
        classNameView = (TextView) findViewById(R.id.textClassName);
        listView = (XExpandableListView) findViewById(R.id.listClassList);
        unreadMsgView = (TextView) findViewById(R.id.textUnreadMsg);
        writeButton = findViewById(R.id.imgWrite);
        loadingView = (ImageView) findViewById(R.id.iv_loading);
        loadFailView = findViewById(R.id.ly_loading_fail);

        //改善ListView滑动的流畅度
        listView.setVerticalFadingEdgeEnabled(false);
        // Raising friction to 1.5 times the platform default makes flings slow down sooner.
        listView.setFriction(ViewConfiguration.getScrollFriction() * 1.5f);

        // 数据为空时显示的面板
        emptyView = findViewById(R.id.emptyview);
    }

    @Override
    protected void setListener() {
        homeButton.setVisibility(View.VISIBLE);
        homeButton.setOnClickListener(this);
        writeButton.setOnClickListener(this);

        // Pull-to-refresh resets paging and reloads. Load-more continues from lastTime.
        listView.setMyListViewListener(new XExpandableListView.ListViewListener() {

            @Override
            public void onRefresh() {// 刷新
                reloadFromStart();
            }

            @Override
            public void onLoadMore() {// 加载更多
                // Every call in this class passes false, so requestList turns the response cache
                // off for all list requests.
                loadData(false);
            }
        });
    }

    @Override
    protected void processBiz() {
        // The spinner stays visible, and the list and failure panel stay hidden, until the first
        // response or failure arrives.
        LoadingUtil.setLoading(loadingView, true);
        listView.setVisibility(View.GONE);
        loadFailView.setVisibility(View.GONE);
        // A caller can supply its own back label through "backString". Otherwise the default back
        // text is used.
        NetworkUtil.setBackText(this, TextUtils.isEmpty(getIntent().getStringExtra("backString")) ? getString(R.string.back) : getIntent().getStringExtra("backString"));
        // The "classInfo" extra is required, because the next line dereferences it.
        checkinClass = getIntent().getParcelableExtra("classInfo");
        checkinId = checkinClass.checkinid;
        MobclickAgent.onEvent(this, "list_timeline", checkinClass.classid);
        // Role "3" shows the write button with its layout text, role "1" shows it relabelled, and
        // any other role hides it. The style branches below can override this.
        if ("3".equals(checkinClass.roleid)) {
            writeButton.setVisibility(View.VISIBLE);
        } else if ("1".equals(checkinClass.roleid)) {
            writeButton.setVisibility(View.VISIBLE);
            ((Button) writeButton).setText(this.getText(R.string.classchat_fadongtai));
        } else {
            writeButton.setVisibility(View.INVISIBLE);
        }

        // A missing "style" extra means 0, the normal timeline.
        styleLoadType = getIntent().getIntExtra("style", 0);
        title = checkinClass.classname;// 班级名字

        // Styles 2, 3, 4, 6, -1 and -2 swap the class name for a fixed title. Style 1 and any
        // unlisted value keep the class name and the role-based button.
        if (styleLoadType != 0) {
            if (styleLoadType == 2) {// 显示为通知
                title = getString(R.string.pop_tongzhi);
                writeButton.setVisibility(View.INVISIBLE);
            } else if (styleLoadType == 3) {// 显示为课程
                title = getString(R.string.pop_kecheng);
                writeButton.setVisibility(View.INVISIBLE);
            } else if (styleLoadType == 4) {// 显示为菜谱
                title = getString(R.string.pop_caipu);
                writeButton.setVisibility(View.INVISIBLE);
            } else if (styleLoadType == 6) {
                title = getString(R.string.calender_select_result);
                writeButton.setVisibility(View.INVISIBLE);
            } else if (styleLoadType == -1) {
                title = getString(R.string.home_oper2);
                writeButton.setVisibility(View.INVISIBLE);
            } else if (styleLoadType == -2) {
                title = getString(R.string.home_oper3);
                writeButton.setVisibility(View.VISIBLE);
                ((Button) writeButton).setText(R.string.classchat_editkeyword);// 显示为"关键字"
            }
        }

        classNameView.setText(title);

        // The unread-comments banner appears only in style 1.
        if (styleLoadType == 1) {
            unreadMsgView.setVisibility(View.VISIBLE);
        } else {
            unreadMsgView.setVisibility(View.GONE);
        }
        // The adapter is created before the first loadData. As a result, requestList always passes
        // false to setShowLoading and loadingView is the only spinner.
        adapter = new ClassChatAdapter(this, chatList, checkinClass.roleid, checkinId, this);
        listView.setAdapter(adapter);
        adapter.setListView(listView);

        LogUtil.info(currentPageName + " process()", "style_loadtype=" + styleLoadType + ",classCheckin=" + checkinClass, new Object[0]);
        // Loads the first page; lastTime is still 0, so the response fills the empty lists.
        loadData(false);
        ClipboardUtil.bindScrollToTop(findViewById(R.id.navi_title_bar), listView);
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onBackPressed() {
        returnResult();
    }

    /**
     * The result code 1003 carries the possibly changed class bean, the style and, as
     * "keywordNum", the adapter's group count, whatever the style is.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("checkin", checkinClass);
        intent.putExtra("style", styleLoadType);
        intent.putExtra("keywordNum", adapter.getGroupCount());
        setResult(1003, intent);
        finish();
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View view) {
        // The branches that start a screen build their own Intent, so this one serves only as a
        // default.
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.imgUserIcon:// 回复者
                // The avatar's tag holds the whole list bean. Chat extras are taken from its data.
                currentBean = (ClassChatListBean) view.getTag();
                gotoChatWithAuthor();
                break;

            case R.id.imgToHome:
                returnResult();
                break;

            case R.id.timeline_item:
                // The row view is a ClassChatItemView whose object tag is the bean. The
                // one-argument overload works out setHideResult from the style.
                gotoClassChatDetail((ClassChatListBean) ((ClassChatItemView) view).getObjectTag());
                break;

            case R.id.text_chatlist_zan:// 赞或取消赞
                // The view's tag holds the item whose like was tapped. The like is applied on
                // screen before the server confirms it.
                likedItem = (ClassChatItemDataBean) view.getTag();// like bean
                LogUtil.info(currentPageName, "" + likedItem, new Object[0]);

                if (likedItem != null) {
                    // Represents the current user in the like list: photo and nick come from the
                    // class bean and memberid from the stored openid. contains and remove match
                    // entries through LikeData.equals.
                    ClassChatItemDataBean.LikeData zanedData = new ClassChatItemDataBean.LikeData();
                    zanedData.photo = checkinClass.photo;
                    zanedData.nick = checkinClass.nick;
                    zanedData.memberid = SharedPrefs.getString("openid", "");

                    if (likedItem.like == null) {
                        likedItem.like = new ArrayList<>();
                    }

                    // Checked before the flag flips, so it reflects the list as it was before this
                    // tap.
                    boolean isInList = likedItem.like.contains(zanedData);

                    // "1" means already liked, so this tap unlikes the item and removes the user's
                    // own entry.
                    if ("1".equals(likedItem.liked)) {
                        likedItem.liked = "0";

                        if (isInList) { // like中已经有了我
                            likedItem.like.remove(zanedData);
                        }

                        if (likedItem.like.size() == 1) {
                            likedItem.like.remove(null);
                        }
                    } else {
                        // Any value other than "1", null included, counts as not liked. This tap
                        // likes the item and appends the user unless already present.
                        likedItem.liked = "1";

                        if (!isInList) { // 不在列表中
                            if (likedItem.like.size() == 0) {
                                likedItem.like.add(zanedData);
                            } else {
                                likedItem.like.add(zanedData);
                            }
                        }
                    }
                    // The list is redrawn before the request is sent. The server's like list later
                    // replaces this local one in RequestCallback.
                    adapter.notifyDataSetChanged();
                    // Sends the new flag, "1" or "0", for the tapped timeline.
                    likeTimeline(likedItem.timelineid, likedItem.liked);
                }
                break;

            case R.id.text_chatlist_reply:
                // A reply to the timeline itself. Graduated classes get a notice instead of the
                // reply screen.
                currentItem = (ClassChatItemDataBean) view.getTag();
                MobclickAgent.onEvent(this, "CLK_MESSAGE_REPLY");
                // 如果该班级毕业了，则不能回复了
                if (isClassGraduated()) {
                    DialogUtil.showConfirmDialog(this, getString(R.string.classchat_tips_graduate), "", 0, null, null,
                            getString(R.string.btn_sure), null, 6);
                    return;
                }

                intent = new Intent();
                intent.setClass(getBaseContext(), QuickReplyActivity.class);
                // replyid "0" with the author's nick and content. This differs from
                // gotoQuickReply, which passes a specific reply id and a ReplyData. The request
                // code is 888, like the other child screens.
                intent.putExtra("replyid", "0");
                intent.putExtra("checkinid", checkinId);
                intent.putExtra("timelineid", currentItem.timelineid);
                intent.putExtra("nick", currentItem.nick);// 主题的回复对象
                intent.putExtra("huatiReplyName", currentItem == null ? "" : currentItem.nick);
                intent.putExtra("huatiReplyContent", currentItem == null ? "" : currentItem.fcontent);
                intent.putExtra("huatiReplyLinks", currentItem == null ? new ArrayList() : currentItem.links);
                startActivityForResult(intent, 888);
                break;

            case R.id.text_chatlist2_content:
                // A reply row carries three tags: the owning item under
                // class_chat_list_reply_item, the reply under text_chatlist2_content and an
                // Integer tap type under class_chat_list_item. The type tag must be set, because
                // unboxing null throws.
                currentItem = (ClassChatItemDataBean) view.getTag(R.layout.class_chat_list_reply_item);
                currentReply = (ClassChatItemDataBean.ReplyData) view.getTag(R.id.text_chatlist2_content);// 点击的回复
                LogUtil.info(currentPageName, "onClick(),checkinid=" + checkinId + ", " + currentReply, new Object[0]);
                int type = (Integer) view.getTag(R.layout.class_chat_list_item);

                switch (type) {
                    // Type -1 is a tap on the reply text. With a URL, the menu with reply, open
                    // and possibly delete is shown. Without one, the user's own reply offers
                    // delete, and anyone else's opens a reply to it.
                    case -1:
                        selectedContent = ParseUtil.findUrl(currentReply.content);

                        if (TextUtils.isEmpty(selectedContent)) { // 没有链接
                            // A reply is the user's own when its memberid equals the stored
                            // openid.
                            if (SharedPrefs.getString("openid", "").equals(currentReply.memberid)) {// 自己发的消息
                                showDeleteOption();
                            } else {
                                gotoQuickReply(currentReply.replyid, currentReply.nick, checkinId, currentItem.timelineid, currentReply);
                            }
                        } else {
                            showReplyOptions();
                        }
                        break;

                    case 1: {
                        // Type 1 opens a chat with the reply's author. The extras mirror
                        // gotoChatWithAuthor, and the member id is parsed to a long through
                        // ParseUtil.toLong.
                        intent = new Intent();
                        intent.putExtra("checkinid", checkinId);
                        intent.putExtra("targetid", currentReply.memberid);
                        intent.putExtra("showName", currentReply.nick);
                        intent.putExtra("intent_imid", currentReply.imid);
                        intent.putExtra("intent_mtype", currentReply.mtype);
                        intent.putExtra("classid", checkinClass.classid);
                        intent.putExtra("classname", checkinClass.classname);

                        Bundle bundle = new Bundle();
                        bundle.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(currentReply.memberid));
                        bundle.putString("INTENT_USER_NAME", currentReply.nick);
                        intent.putExtras(bundle);

                        IntentHelper.prepareChatIntent(this, intent);
                        startActivity(intent);
                        break;
                    }
                    case 2: {
                        // Type 2 opens a chat with the member the reply quoted, using the quote
                        // fields instead of the author's.
                        intent = new Intent();
                        intent.putExtra("checkinid", checkinId);
                        intent.putExtra("targetid", currentReply.quotememberid);
                        intent.putExtra("showName", currentReply.quotename);
                        intent.putExtra("intent_imid", currentReply.quoteimid);
                        intent.putExtra("intent_mtype", currentReply.quotemtype);
                        intent.putExtra("classid", checkinClass.classid);
                        intent.putExtra("classname", checkinClass.classname);

                        Bundle bundle = new Bundle();
                        bundle.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(currentReply.quotememberid));
                        bundle.putString("INTENT_USER_NAME", currentReply.quotename);
                        intent.putExtras(bundle);

                        IntentHelper.prepareChatIntent(this, intent);
                        startActivity(intent);
                        break;
                    }
                    // Other tap types are ignored.
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Uses the shared callback. On success the handler removes currentReply from currentItem, so
     * both must still point at the deleted reply when the response arrives.
     */
    private void deleteReply(String checkinid, String replyid) {
        RequestParams delParams = new RequestParams();
        delParams.setShowLoading(this, true);
        delParams.put("checkinid", checkinid);
        delParams.put("replyid", replyid);
        HttpManager.getInstance().request(R.string.parent_reply_delete, delParams, requestCallback);
    }

    private void showReplyOptions() {
        final String deleteOption = getString(R.string.pop_shanchu);

        // Built once. The listener reads currentReply, currentItem and selectedContent at click
        // time, so it always acts on the latest tapped reply.
        if (optionsDialog == null) {
            optionsDialog = new ActionListDialog(this);
            // Positions are fixed: 0 replies, 1 opens the URL and 2 deletes.
            optionItems = new ArrayList<>(3);
            optionItems.add(getString(R.string.reply));
            optionItems.add(getString(R.string.webview_openurl));
            optionItems.add(deleteOption);
            optionsDialog.setItems(optionItems);
            optionsDialog.setOnItemClickListener(new ActionListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    switch (pos) {
                        case 0:
                            gotoQuickReply(currentReply.replyid, currentReply.nick, checkinId, currentItem.timelineid, currentReply);
                            break;
                        case 1:
                            UrlRouter.open(view.getContext(), selectedContent);
                            break;
                        case 2:
                            if (currentReply != null) {
                                deleteReply(currentReply.checkinid, currentReply.replyid);
                            }
                            break;
                    }
                }
            });
            addDialog(optionsDialog);
        }

        // Delete is offered only for the user's own reply. Because it is appended last, it stays
        // at position 2, which matches the listener.
        if (SharedPrefs.getString("openid", "").equals(currentReply.memberid)) { // 自己发的消息
            if (!optionItems.contains(deleteOption)) {
                optionItems.add(deleteOption);
            }
        } else if (optionItems.contains(deleteOption)) {
            optionItems.remove(deleteOption);
        }
        optionsDialog.show();
    }

    private void showDeleteOption() {
        // A single-entry menu, used for the user's own replies that contain no URL.
        if (deleteDialog == null) {
            deleteDialog = new ActionListDialog(this);
            ArrayList<String> items = new ArrayList<>(1);
            items.add(getString(R.string.delete));
            deleteDialog.setItems(items);
            deleteDialog.setOnItemClickListener(new ActionListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    switch (pos) {
                        case 0:
                            deleteReply(currentReply.checkinid, currentReply.replyid);
                            break;
                    }
                }
            });
            addDialog(deleteDialog);
        }
        deleteDialog.show();
    }

    private void likeTimeline(String timelineId, String like) {
        // With an empty timeline id nothing is sent, and the on-screen change made in onClick
        // stays.
        if (TextUtils.isEmpty(timelineId)) {
            return;
        }
        RequestParams likeParams = new RequestParams();
        // Cache is off so each toggle reaches the server.
        likeParams.setUseCache(false);
        likeParams.put("timelineid", timelineId);
        likeParams.put("like", like);
        likeParams.put("checkinid", checkinId);
        // A fresh callback captures likedItem now. If the user taps another item before this
        // response arrives, the server list still goes to the item it was requested for.
        RequestCallback likeCallback = new RequestCallback();
        likeCallback.likeTarget = likedItem;
        HttpManager.getInstance().request(R.string.parent_timeline_like, likeParams, likeCallback);
    }

    /**
     * Opens the reply screen for a specific reply, passing the quoted reply as a Parcelable.
     * Graduated classes get a notice instead.
     */
    private void gotoQuickReply(String replyId, String nick, String checkinid, String timelineid, ClassChatItemDataBean.ReplyData replyData) {
        // 如果该班级毕业了，则不能回复了
        if (isClassGraduated()) {
            DialogUtil.showConfirmDialog(ClassChatListActivity.this, getString(R.string.classchat_tips_graduate), "", 0, null,
                    null, getString(R.string.btn_sure), null, 6);
            return;
        }
        MobclickAgent.onEvent(this, "CLK_MESSAGE_REPLY");
        Intent intent = new Intent();
        intent.setClass(this, QuickReplyActivity.class);
        intent.putExtra("replyid", replyId);
        intent.putExtra("nick", nick);
        intent.putExtra("checkinid", checkinid);
        intent.putExtra("timelineid", timelineid);
        intent.putExtra("ReplyData", replyData);
        startActivityForResult(intent, 888);
    }

    private boolean isClassGraduated() {
        // A missing class bean counts as not graduated.
        return checkinClass != null && checkinClass.isGraduated();
    }

    /**
     * 界面跳转到查看评论详细
     */
    public void gotoClassChatDetail(ClassChatListBean classChatBean, Object... objs) {
        // 开启子界面跳转时，就需要记录当前的item的引用
        LogUtil.info("gotoClassChatDetail()," + classChatBean);
        // These references let onActivityResult update or remove this entry when the detail screen
        // returns. The unread flag is cleared locally, and onResume redraws the list.
        currentBean = classChatBean;
        currentItem = classChatBean.data;
        classChatBean.unread = "0";// 设置成已读

        Intent intent = new Intent(this, ClassChatDetailActivity.class);
        // classInfo is the same object as checkinClass, so setting timelineid also changes the
        // activity's own class bean.
        CheckinClassBean classInfo = checkinClass;
        classInfo.timelineid = classChatBean.data.timelineid;
        intent.putExtra("classInfo", classInfo);
        // objs must hold a Boolean at index 0, which the one-argument overload below supplies.
        boolean showHide = (Boolean) objs[0];
        intent.putExtra("setHideResult", showHide);
        intent.putExtra("ClassChatListBean", classChatBean);
        intent.putExtra("backString", title);
        startActivityForResult(intent, 888);
    }

    public void gotoClassChatDetail(ClassChatListBean classChatBean) {
        // The flag is true only for styles -1 and -2.
        gotoClassChatDetail(classChatBean, styleLoadType == -1 || styleLoadType == -2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.info(currentPageName + ",onActivityResult()", "requestCode=" + requestCode + " , resultCode=" + resultCode, new Object[0]);

        // Order matters. RESULT_REFRESH wins whatever the request code was, a reload comes next,
        // and only then come the updated class info (1003) and the reply/detail merge (999).
        if (resultCode == RESULT_REFRESH) {// 删除当前选中的条目
            removeSelectedBean();
        } else if (requestCode == REQUEST_CODE_REFRESH || resultCode == 5001) {
            reloadFromStart();
        } else if (resultCode == 1003) {
            // Result 1003 carries an updated class bean under "checkin". Its class name becomes
            // the title, and its nick and memo are copied into the user's own items and replies.
            checkinClass = data.getParcelableExtra("checkin");
            classNameView.setText(checkinClass.classname);
            updateSelfNickInReplies();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if (resultCode == 999) {
            // Result 999 needs both the returned data and the item whose screen was opened.
            if ((data != null) && (currentItem != null)) {
                ClassChatDetailBean mTimelineDetail = data.getParcelableExtra("ClassChatDetailBean");
                ClassChatItemDataBean.ReplyData replyData = data.getParcelableExtra("ReplyData");
                String replyContent = data.getStringExtra("replyContent");
                String replyId = data.getStringExtra("replyid");

                // When the detail screen returns its bean, status, replies, reply count and likes
                // all come from it.
                if (mTimelineDetail != null) {
                    LogUtil.debug(getClass().getSimpleName(), "resultCode=" + resultCode + ",curChatItemDataBean=" + currentItem
                            + ",detailBean=" + mTimelineDetail, new Object[0]);
                    currentItem.status = mTimelineDetail.status;

                    // Replies are rebuilt only when the item already had a reply list. Of the
                    // quote, only its id and nick are copied.
                    if (currentItem.reply_data != null) {
                        currentItem.reply_data.clear();
                        for (ClassDetailMessageReplyBean reply : mTimelineDetail.reply) {
                            ClassChatItemDataBean.ReplyData newReplyData = new ClassChatItemDataBean.ReplyData();
                            newReplyData.checkinid = reply.checkinid;
                            newReplyData.content = reply.content;
                            newReplyData.memberid = reply.memberid;
                            newReplyData.mobile = reply.mobile;
                            newReplyData.nick = reply.nick;
                            newReplyData.replyid = reply.replyid;
                            newReplyData.status = reply.status;

                            if (reply.quote != null) {
                                newReplyData.quoteid = reply.quote.quoteid;
                                newReplyData.quotename = reply.quote.nick;
                            }
                            currentItem.reply_data.add(newReplyData);
                        }
                    }

                    currentItem.reply_data_count = mTimelineDetail.reply_count;
                    currentItem.like = mTimelineDetail.like;
                    currentItem.liked = mTimelineDetail.liked;
                } else {// 评论列表没有数据回传过来,就手动设置一个bean
                    if (replyContent == null) {
                        return;
                    }

                    // When the content equals the empty-image string, the picture marker is
                    // appended so the row shows something.
                    if (getString(R.string.chatreply_emptyimg).equals(replyContent)) {
                        replyContent += "[图片]";
                    }
                    ClassChatItemDataBean.ReplyData addReplyData = new ClassChatItemDataBean.ReplyData();
                    addReplyData.checkinid = checkinId;
                    // Falls back to "0" when no openid is stored.
                    addReplyData.memberid = SharedPrefs.getString("openid", "0");
                    addReplyData.content = replyContent;
                    addReplyData.replyid = replyId;
                    addReplyData.status = "1";

                    // The user's display name comes from the first checkin entry of the last page,
                    // preferring memo over nick. Without one, the class bean's nick is used.
                    if (timelineData.checkin != null && !timelineData.checkin.isEmpty()) {
                        CheckinClassBean checkinClass = timelineData.checkin.get(0);
                        addReplyData.nick = TextUtils.isEmpty(checkinClass.memo) ? checkinClass.nick : checkinClass.memo;
                    } else {
                        addReplyData.nick = checkinClass.nick;
                    }

                    // When the new reply answered another reply, that reply's author becomes the
                    // quote.
                    if (replyData != null) {
                        addReplyData.quotememberid = replyData.memberid;
                        addReplyData.quotename = replyData.nick;
                    }

                    if (currentItem.reply_data == null) {
                        currentItem.reply_data = new ArrayList<>();
                    }

                    currentItem.reply_data.add(addReplyData);
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

            // Keeps topList in step with the detail's "top" flag, matched by timelineid. An entry
            // found with top "0" is removed. A missing entry with top "1" is inserted at index 0
            // with only id, content and style filled in.
            if (data != null) {// 更新置顶的数据
                ClassChatDetailBean mTimelineDetail = data.getParcelableExtra("ClassChatDetailBean");

                if (mTimelineDetail != null) {
                    int topIndex = -1;
                    for (int i = 0; i < topList.size(); i++) {
                        ClassChatListBean bean = topList.get(i);
                        if ((bean.data != null) && (bean.data.timelineid != null)
                                && bean.data.timelineid.equals(mTimelineDetail.timelineid)) {
                            topIndex = i;
                            break;
                        }
                    }

                    if (topIndex >= 0) {
                        if ("0".equals(mTimelineDetail.top)) {
                            topList.remove(topIndex);
                        }
                    } else {
                        if ("1".equals(mTimelineDetail.top)) {
                            ClassChatListBean classChatBean = new ClassChatListBean();
                            classChatBean.data = new ClassChatItemDataBean();
                            classChatBean.data.timelineid = mTimelineDetail.timelineid;
                            classChatBean.data.content = mTimelineDetail.content;
                            classChatBean.data.style = mTimelineDetail.style;
                            topList.add(0, classChatBean);
                        }
                    }
                }
            }
        }
    }

    /**
     * 修改了班级信息，需要替换成新的信息
     */
    private void updateSelfNickInReplies() {
        // Identifies the user by the first checkin entry of the last loaded page and copies the
        // new nick and memo into it. The display name everywhere below is memo when not empty,
        // else nick.
        String classCheckinId = null;
        String memberId = null;
        CheckinClassBean checkin = null;
        if ((timelineData != null) && (timelineData.checkin != null) && !timelineData.checkin.isEmpty()) {
            // The first entry of a non-empty checkin list is treated as the current user.
            checkin = timelineData.checkin.get(0);
            if (checkin != null) {
                classCheckinId = checkin.checkinid;
                memberId = checkin.memberid;
            }
        }

        if ((checkinClass != null) && (checkin != null)) {
            checkin.nick = checkinClass.nick;
            checkin.memo = checkinClass.memo;
        }

        // In each loaded item, replies with the user's checkinid get the new name, and quotes of
        // the user's memberid get it as quotename.
        for (int i = 0; i < chatList.size(); i++) {
            ClassChatListBean chatBean = chatList.get(i);
            // Items without a reply_data list have no replies to update.
            ArrayList<ClassChatItemDataBean.ReplyData> list = chatBean.data.reply_data;

            // Items whose reply_data is null are skipped by the loop condition.
            for (int j = 0; list != null && j < list.size(); j++) {
                ClassChatItemDataBean.ReplyData replyData = list.get(j);

                if ((replyData.checkinid != null) && replyData.checkinid.equals(classCheckinId)) {// 是自己
                    replyData.nick = !TextUtils.isEmpty(checkinClass.memo) ? checkinClass.memo : checkinClass.nick;
                }

                if ((memberId != null) && memberId.equals(replyData.quotememberid)) {// 回复自己
                    replyData.quotename = !TextUtils.isEmpty(checkinClass.memo) ? checkinClass.memo : checkinClass.nick;
                }

                list.set(j, replyData);
            }
            chatBean.data.reply_data = list;

            // Timeline items the user wrote also get the new photo.
            if ((chatBean.data.checkinid != null) && chatBean.data.checkinid.equals(classCheckinId)) {// 是自己
                chatBean.data.nick = !TextUtils.isEmpty(checkinClass.memo) ? checkinClass.memo : checkinClass.nick;
                chatBean.data.photo = checkinClass.photo;
                chatList.set(i, chatBean);
            }
        }
    }

    /**
     * 下拉刷新或者加载更多完成时的动作
     */
    private void finishLoading() {
        // Both indicators are stopped because the callback does not know whether a refresh or a
        // load-more started the request.
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    /**
     * 去跟作者对话
     */
    private void gotoChatWithAuthor() {
        // Chat target details come from the author of currentBean. IntentHelper.prepareChatIntent
        // completes the intent before it starts.
        Intent intent = new Intent();
        intent.putExtra("targetid", currentBean.data.memberid);
        intent.putExtra("showName", currentBean.data.nick);
        intent.putExtra("showIconUrl", currentBean.data.photo);
        intent.putExtra("intent_imid", currentBean.data.imid);
        intent.putExtra("intent_mtype", currentBean.data.mtype);

        intent.putExtra("checkinid", checkinId);
        intent.putExtra("classid", checkinClass.classid);
        intent.putExtra("classname", checkinClass.classname);

        Bundle bundle = new Bundle();
        bundle.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(currentBean.data.memberid));
        bundle.putString("INTENT_USER_NAME", currentBean.data.nick);
        intent.putExtras(bundle);

        IntentHelper.prepareChatIntent(this, intent);
        startActivity(intent);
    }

    /**
     * 动态列表的加載數據,既可以从头开始，也可以继续加载
     */
    private void loadData(boolean beInitial) {

        // Every list load goes through requestList. beInitial only controls response caching.
        requestList(beInitial);
    }

    private void requestList(boolean beInitial) {
        RequestParams params = new RequestParams();
        // lasttime 0 asks for the first page. Any other value continues after the item with that
        // time.
        params.setUseCache(beInitial);
        // adapter is always set by the time this runs, so this is false and the request shows no
        // loading dialog.
        params.setShowLoading(this, adapter == null);
        params.put("checkinid", checkinId);
        params.put("lasttime", lastTime);
        params.put("pagesize", pageSize + "");
        params.put("style", styleLoadType + "");
        HttpManager.getInstance().request(R.string.parent_timeline_class_style, params, requestCallback);
    }

    /**
     * Sets the empty-state texts for the current style, using views inside emptyView.
     */
    private void showEmptyView() {
        TextView textEmpty = (TextView) emptyView.findViewById(R.id.text_empty);
        TextView textEmptyTip = (TextView) emptyView.findViewById(R.id.text_empty_tip);
        // Style 0 keeps the layout's texts and shows the tip. Other styles hide the tip, except
        // -2.
        if (styleLoadType == 0) {
            textEmptyTip.setVisibility(View.VISIBLE);
        } else {
            textEmptyTip.setVisibility(View.GONE);
            if (styleLoadType == 2) {// 显示为通知
                textEmpty.setText(R.string.classchat_nocontent);
            } else if (styleLoadType == 3) {// 显示为课程
                textEmpty.setText(R.string.classchat_nocontent);
            } else if (styleLoadType == 4) {// 显示为菜谱
                textEmpty.setText(R.string.classchat_nocontent);
            } else if (styleLoadType == 6) {
                textEmpty.setText(R.string.classsearch_nocontent6);
            } else if (styleLoadType == -2) {// 都显示为关键字
                textEmptyTip.setVisibility(View.VISIBLE);
                textEmpty.setText(R.string.classchat_emptykeyword);

                // Style -2 turns the tip into a link. Its click opens the keyword help page from
                // the manifest metadata, passing kid, openid, token and host as a parameter map.
                SpannableString spStr = new SpannableString(getString(R.string.classchat_keyword_url));
                LinkSpan linkSpan = new LinkSpan(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String classid = checkinClass.kindergartenid;
                        String openid = SharedPrefs.getString("openid", "");
                        String accesstoken = SharedPrefs.getString("accesstoken", "");
                        String class_keywords_tip_url = ConfigUtil.getMetaData(ClassChatListActivity.this, "class_keywords_tip");
                        String host = ConfigUtil.getMetaData(ClassChatListActivity.this, "class_infohost");
                        String useurl = class_keywords_tip_url + "?kid=" + classid + "&openid=" + openid + "&token=" + accesstoken + "&host=" + host;

                        HashMap<String, String> pvMap = new HashMap<>();
                        pvMap.put("kid", classid);
                        pvMap.put("openid", openid);
                        pvMap.put("token", accesstoken);
                        pvMap.put("host", host);
                        ClipboardUtil.openWebPage(ClassChatListActivity.this, class_keywords_tip_url, false, true, pvMap);
                    }
                });
                // The span covers the whole text. LinkMovementMethod is needed for the TextView to
                // deliver clicks to it.
                spStr.setSpan(linkSpan, 0, spStr.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
                textEmptyTip.setMovementMethod(LinkMovementMethod.getInstance());
                textEmptyTip.setText(spStr);
            }
        }
    }

    private void onTimelineLoaded(TimelineListV2ParseBean timelineBean) {
        // A null page changes nothing. finishLoading still runs in the callback.
        if (timelineBean == null) {
            return;
        }
        timelineData = timelineBean;
        // The server's unread review count is stored as a string on the class bean.
        checkinClass.unread = timelineBean.count_review + "";

        if ((timelineBean != null) && (timelineBean.checkin != null) && !timelineBean.checkin.isEmpty()) {
            checkinClass.class_status = timelineBean.checkin.get(0).class_status;
        }

        // lastTime is 0 only for the first page or after reloadFromStart, so the old rows, top
        // entries and calendar events are dropped before adding.
        if (lastTime == 0) {
            calendarEvents.clear();
            topList.clear();
            chatList.clear();
        }
        LoadingUtil.setLoading(loadingView, false);

        int addCount = 0;

        if (timelineBean != null) {
            addCount = timelineBean.main == null ? 0 : timelineBean.main.size();
        }

        if (addCount > 0) {
            // The next page is keyed by the time of this page's last item.
            lastTime = timelineBean.main.get(addCount - 1).getTime();// 需要重新计算lastTime,防止原来的数据有补充
            chatList.addAll(timelineBean.main);
            adapter.notifyDataSetChanged();
        }

        // If the list is still empty after a first page, the empty panel replaces the list.
        if (FastClickUtil.isEmpty(chatList)) {// 无数据或者刚清空数据
            showEmptyView();
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // Only an empty page stops load-more. A short page, say 4 of 10, still allows one more
        // request, and that request returns 0 items and sets no-more.
        listView.setNoMoreData(addCount == 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adapter != null) {
            // Redraws on return so changes made to shared beans while away, such as unread flags,
            // appear.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 删除当前选中的bean，即currentBean
     */
    private void removeSelectedBean() {
        if (currentBean != null) {
            // Removes by equals. Only chatList is changed; topList is left as it is.
            chatList.remove(currentBean);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 重新从头加载数据
     */
    private void reloadFromStart() {
        // Setting lastTime to 0 makes the next response replace the lists instead of appending.
        lastTime = 0;
        loadData(false);
    }

    @Override
    protected void onDestroy() {
        // Stops the spinner before the activity is torn down.
        LoadingUtil.setLoading(loadingView, false);
        super.onDestroy();
    }

    /**
     * Dispatches on statusCode, which holds the request's string resource id. The LoadingCallback
     * side lets the failure panel call onRetry.
     */
    private class RequestCallback extends HttpCallback2 implements LoadingUtil.LoadingCallback {
        /**
         * Set only on instances created by likeTimeline. The shared instance leaves it null.
         */
        private ClassChatItemDataBean likeTarget;

        @Override
        public void onSuccess(int statusCode, String content) {
            switch (statusCode) {
                case R.string.parent_timeline_like: {
                    TimelineLikeParseBean listBean = JsonUtil.fromJson(content, TimelineLikeParseBean.class);
                    // An unparsable body counts as errcode -1, so nothing changes.
                    if ((listBean != null ? listBean.errcode : -1) == 0) {
                        if (listBean != null && adapter != null) {
                            if (listBean.list != null) {
                                // The server's like list replaces the local list built when the
                                // item was tapped. It is written into the item the request was
                                // sent for.
                                likeTarget.like.clear();
                                likeTarget.like.addAll(listBean.list);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                }
                case R.string.parent_reply_delete: {
                    BaseBean bean = JsonUtil.fromJson(content, BaseBean.class);
                    // On success the reply is removed locally from the item it was tapped in, and
                    // a toast confirms it.
                    if (bean != null && bean.errcode == 0) {
                        ToastUtil.show(ClassChatListActivity.this, getString(R.string.delete_success));
                        if (currentItem != null && currentItem.reply_data != null && currentReply != null) {
                            currentItem.reply_data.remove(currentReply);
                            adapter.notifyDataSetChanged();
                        }
                    }
                    break;
                }
                case R.string.parent_timeline_class_style: {
                    ClassTypeParseBean classType = JsonUtil.fromJson(content, ClassTypeParseBean.class);
                    // A list response with a non-zero errcode goes through onFailure with a null
                    // error, which shows the failure panel if the list is empty.
                    if ((classType != null ? classType.errcode : -1) == 0) {
                        onTimelineLoaded(classType.getV2Bean());
                    } else {
                        onFailure(statusCode, null);
                    }
                    break;
                }
            }
            // Runs after every success, including likes and deletes.
            finishLoading();
        }

        @Override
        public void onFailure(int statusCode, Throwable error) {
            // Like and delete failures are silent. An optimistic like stays on screen.
            if (statusCode == R.string.parent_timeline_like
                    || statusCode == R.string.parent_reply_delete) {
                return;
            }
            // The failure panel appears only when nothing is shown yet. Otherwise the existing
            // rows stay.
            if (adapter == null || adapter.getGroupCount() < 1) {
                listView.setVisibility(View.GONE);
                LoadingUtil.showLoadFail(adapter, loadFailView, this);
            }
            LoadingUtil.setLoading(loadingView, false);
            finishLoading();
        }

        @Override
        public void onRetry() {
            // Restarts from the first page and shows the spinner again until the response arrives.
            reloadFromStart();
            LoadingUtil.setLoading(loadingView, true);
        }
    }
}
