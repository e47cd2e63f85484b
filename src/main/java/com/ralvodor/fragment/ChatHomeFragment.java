/*
 * Shows the chat home list, which mixes fixed class and community entries, public-account entries
 * read from the local message cache, and recent chat conversations. reloadRecentChats does the
 * work: its background step reads recent users, sorts them, refreshes the two fixed entries and
 * rebuilds the public entries. Its main-thread step then rebuilds recentUsers, which the adapter
 * wraps directly. Click and long-press handlers tell entries apart by type and by reference to the
 * fixed entry objects. Deleting an entry or receiving one of several events leads back to a full
 * reload.
 */
package com.ralvodor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvodor.R;
import com.ralvodor.activity.FamilyMessageListActivity;
import com.ralvodor.activity.LoginActivity;
import com.ralvodor.activity.MessageListActivity;
import com.ralvodor.activity.MyApplication;
import com.ralvodor.activity.PublicNewsActivity;
import com.ralvodor.adapter.ChatHomeAdapter;
import com.ralvodor.base.FrameBaseFragment;
import com.ralvodor.bean.ChatItemBean;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ClassAndCommunityMessageBean;
import com.ralvodor.bean.PublicMessageBean;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.ChatListUpdateEvent;
import com.ralvodor.event.ChatNewMessageEvent;
import com.ralvodor.event.ChatReloadEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.igexin.MessageDbCache;
import com.ralvodor.igexin.PushMessageHandler;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.helper.KefuHelper;
import com.ralvodor.login.LoginHelper;
import com.ralvodor.sharelibrary.view.RefreshListView;
import com.ralvodor.util.ChatGagManager;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.IntentUtil;
import com.ralvodor.util.LoadingUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.easemob.chat.EMChatManager;
import base.app.util.SharedPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ChatHomeFragment extends FrameBaseFragment {
    /**
     * This is the same list object the adapter was built on, so it is rebuilt in place and never
     * replaced. It also holds ChatItemBean entries, so ChatItemBean must be a ChatUser subtype.
     */
    private List<ChatUser> recentUsers = new ArrayList<>();//消息列表数据

    private RefreshListView listView;//消息列表
    private LinearLayout contentView;//线性布局
    private ChatHomeAdapter chatAdapter;// 聊天消息列表adapter

    /**
     * The click handlers find these three entries by reference, so they must remain the same
     * objects. refreshLastMessages updates the class and community entries in place.
     */
    private ChatItemBean classMsgItem = new ChatItemBean();// 班级消息
    private ChatItemBean socialMsgItem = new ChatItemBean();// 社区消息
    private ChatItemBean noticeItem = new ChatItemBean();// 通知
    private View emptyView;// 加载空页面
    private List<PublicMessageBean> publicMessages;//公众号消息列表
    /**
     * loadPublicItems writes this on the background thread and onPostExecute reads it on the main
     * thread. It is swapped for a new list as a whole and is never changed in place.
     */
    private volatile List<ChatItemBean> publicItems = new ArrayList<>();//公众号消息-本地数据库
    private View loadingLayout;
    private ImageView loadingImage;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.activity_chathome, container, false);
    }

    @Override
    protected void initView() {
        contentView = (LinearLayout) findView(R.id.lin_normal);
        loadingLayout = findView(R.id.ly_loading);
        loadingImage = (ImageView) findView(R.id.iv_loading);

        // The list and its empty view come from a separate layout, which is appended into
        // lin_normal below.
        View infiflate = View.inflate(getContext(), R.layout.activity_chathome_recentchat, null);
        listView = (RefreshListView) findViewIn(infiflate, R.id.listChathome);
        listView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = findViewIn(infiflate, R.id.listChathome_empty);
        // The login button inside the empty view is handled by this fragment's onClick.
        findViewIn(emptyView, R.id.btn_login).setOnClickListener(this);

        contentView.addView(infiflate);
        listView.setPullRefreshEnable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.putExtra("FRAGMENT_TAB_TYPE", 2);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void initListener() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Object itemObj = arg0.getItemAtPosition(position);
                // The class and community entries are recognised by identity, not by itemType.
                if (itemObj instanceof ChatItemBean) {// 班级、社区消息
                    ChatItemBean item = (ChatItemBean) itemObj;
                    if (item == classMsgItem) {// 班级消息列表
                        Intent classIntent = new Intent(getContext(), MessageListActivity.class);
                        classIntent.putExtra("type", "1");
                        // onActivityResult ignores this request code and reloads only when the
                        // result code is 5001.
                        startActivityForResult(classIntent, 888);
                    } else if (item == socialMsgItem) {// 社区消息列表
                        Intent socialIntent = new Intent(getContext(), MessageListActivity.class);
                        socialIntent.putExtra("type", "2");
                        startActivityForResult(socialIntent, 888);
                    } else if (item.isPublic()) { //公众号页面
                        // The tracking event fires only for this one cid. Every public entry still
                        // opens PublicNewsActivity.
                        if (item.cid == 6500000) {
                            EventTracker2.trackEvent(getContext(), getString(R.string.event_contact_notification));
                        }
                        Intent msgIntent = new Intent(getContext(), PublicNewsActivity.class);
                        msgIntent.putExtra("id", item.cid);
                        msgIntent.putExtra("name", item.itemName);
                        startActivity(msgIntent);
                    } else {
                        Intent familyIntent = new Intent(getContext(), FamilyMessageListActivity.class);
                        startActivity(familyIntent);
                        LogUtil.error("item=" + item);
                    }
                } else if (itemObj instanceof ChatUser) {//点击聊天内容
                    Intent chatIntent = new Intent();
                    ChatUser user = (ChatUser) itemObj;
                    // User id "5" opens the family list directly. Every other user gets the chat
                    // intent prepared by IntentHelper. Both paths receive the same extras below.
                    if (user.getUserId().equals("5")) {
                        chatIntent.setClass(getContext(), FamilyMessageListActivity.class);
                    } else {
                        IntentHelper.prepareChatIntent(getContext(), chatIntent);
                    }
                    // Passes the total unread count minus this conversation's own unread count
                    // (see countUnread).
                    chatIntent.putExtra("unreadCount", countUnread(user.getUnReadMsgCount()));
                    chatIntent.putExtra("targetid", user.getUserId());
                    chatIntent.putExtra("userId", user.getHuanxinId());// account
                    chatIntent.putExtra("showName", KefuHelper.getInstance().getShowName(getContext(), user));
                    chatIntent.putExtra("toAvatar", user.getHeadIcon());

                    chatIntent.putExtra("intent_imsupport", -1);
                    chatIntent.putExtra("intent_mtype", String.valueOf(user.getIsConttacts()));
                    IntentUtil.startActivity(getContext(), chatIntent);
                }
                LogUtil.debug("itemObj==itemClassMsg is " + (itemObj == classMsgItem)
                        + ", itemObj==itemSocialMsg is " + (itemObj == socialMsgItem));
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                Object itemObj = arg0.getItemAtPosition(position);
                if (itemObj instanceof ChatItemBean) {// 班级、社区消息
                    ChatItemBean item = (ChatItemBean) itemObj;
                    // The three fixed entries only show a toast. Public entries offer deletion.
                    // Any other ChatItemBean is ignored on long press.
                    if (item == classMsgItem || item == socialMsgItem || item == noticeItem) {// 系统消息不能删除
                        ToastUtil.show(getContext(), getString(R.string.chathome_delete_fail));
                    } else if (item.isPublic()) {
                        showItemDeleteDialog(item);
                    }
                } else if (itemObj instanceof ChatUser) {// 聊天内容
                    ChatUser user = (ChatUser) itemObj;
                    showUserOperationDialog(user);
                }

                LogUtil.debug("itemObj==itemClassMsg is " + (itemObj == classMsgItem)
                        + ", itemObj==itemSocialMsg is " + (itemObj == socialMsgItem)
                        + ", itemObj=" + itemObj);

                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
    }

    /**
     * Adds the class and community unread counts to the chat SDK's total, subtracts this
     * conversation's count, and clamps the result at zero. For example, 2 + 3 + 10 − 4 gives 11,
     * while 1 + 0 + 2 − 5 gives −2, which becomes 0.
     */
    private int countUnread(int count) {
        int unread = classMsgItem.itemUnread +
                socialMsgItem.itemUnread +
                EMChatManager.getInstance().getUnreadMsgsCount() - count;
        return unread <= 0 ? 0 : unread;
    }

    // ---------------------- initData and initSpecialItems ----------------------

    @Override
    protected void initData() {
        setTrackerWorker(null);

        // The loading indicator is shown only when the list is still empty, which is normally the
        // first load. onPostExecute hides it again.
        if (loadingLayout != null && (recentUsers == null || recentUsers.isEmpty())) {
            setLoading(true);
        }
        // 聊天数据
        chatAdapter = new ChatHomeAdapter(getContext(), recentUsers);
        listView.setAdapter(chatAdapter);
        // Sets names and icons before the first reload, so the fixed entries render correctly when
        // they are added.
        initSpecialItems();// 班级消息、社区消息
        reloadRecentChats();
    }


    public void setLoading(boolean show) {
        LoadingUtil.setLoading(loadingImage, show);
    }

    /**
     * Sets only the fixed type, name and icon. Message text, time and unread count are filled in
     * by refreshLastMessages.
     */
    private void initSpecialItems() {
        // 班级消息
        classMsgItem.itemType = 1;
        classMsgItem.itemName = getResources().getString(R.string.class_news);
        classMsgItem.itemIconRes = R.drawable.icon_chat_home_class_message;

        // 社区消息
        socialMsgItem.itemType = 2;
        socialMsgItem.itemName = getResources().getString(R.string.community_news);
        socialMsgItem.itemIconRes = R.drawable.icon_chat_home_social;
    }

    // 从本地缓存加载公商信息
    private void loadPublicItems() {
        // Records the cids already seen. Only the first row for each cid is kept, and rows keep
        // the order the query returned them in. Because the list is raw, contains compares cids
        // with equals.
        List cids = new ArrayList<>();
        String openId = SharedPrefs.getString("openid", "");
        try {
            // Runs from doInBackground. If the query returns null, publicItems keeps its previous
            // contents. An exception part-way also leaves the previous contents.
            publicMessages = MessageDbCache.getInstance().getPublicMessages(openId);

            if (publicMessages != null) {
                List<ChatItemBean> items = new ArrayList<>();
                int size = publicMessages.size();
                for (int i = 0; i < size; i++) {
                    ChatItemBean chatItemBean = new ChatItemBean();
                    PublicMessageBean messageBean = publicMessages.get(i);
                    if (messageBean == null || cids.contains(messageBean.cid)) {
                        continue;
                    }

                    cids.add(messageBean.cid);

                    chatItemBean.itemType = 3;
                    chatItemBean.itemName = messageBean.name;
                    chatItemBean.itemMsg = messageBean.text;
                    chatItemBean.cid = ParseUtil.toInt(messageBean.cid);
                    chatItemBean.photo = messageBean.photo;
                    // Converts the stored seconds to milliseconds, so 1,000 becomes 1,000,000.
                    chatItemBean.itemTime = messageBean.createdatetime * 1000L;// to ms
                    // Runs one unread-count query for each distinct cid.
                    chatItemBean.itemUnread = MessageDbCache.getInstance().countUnreadPublicMessagesByCid(openId, messageBean.cid);
                    items.add(chatItemBean);
                }
                // Replaces the whole list in one assignment, so the reader sees either the old
                // list or the complete new one.
                publicItems = items;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from doInBackground, so it updates the shared fixed entries off the main thread.
     * Unread counts are always overwritten. Text and time change only when a latest message
     * exists; otherwise the previous values stay.
     */
    public void refreshLastMessages() {
        String openid = SharedPrefs.getString("openid", "");

        // 班级消息
        ClassAndCommunityMessageBean classMessage = MessageDbCache.getInstance().getLatestClassMessage(openid);
        int classUnread = MessageDbCache.getInstance().countUnreadClassMessages(openid);
        classMsgItem.itemUnread = classUnread;
        if (classMessage != null) {
            // With an empty nick only the content is shown. With nick "A" and content "hi" the
            // text becomes "A回复：hi".
            classMsgItem.itemMsg = TextUtils.isEmpty(classMessage.nick) ? classMessage.content : classMessage.nick + "回复：" + classMessage.content;
            classMsgItem.itemTime = classMessage.createdatetime * 1000L;// *1000 转化为毫秒
        }


        // 社区消息
        ClassAndCommunityMessageBean communityMessage = MessageDbCache.getInstance().getLatestCommunityMessage(openid);
        int socialUnread = MessageDbCache.getInstance().countUnreadCommunityMessages(openid);
        socialMsgItem.itemUnread = socialUnread;

        if (communityMessage != null) {
            socialMsgItem.itemMsg = TextUtils.isEmpty(communityMessage.nick) ? communityMessage.content : communityMessage.nick + "回复：" + communityMessage.content;
            socialMsgItem.itemTime = communityMessage.createdatetime * 1000L;// *1000 转化为毫秒
        }
    }

    @Override
    public void onEvent2(Object... args) {
        // Every call reloads, whatever arguments are passed.
        reloadRecentChats();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.info("onActivityResult(" + requestCode + "," + resultCode + "," + data + "), recentUsers=" + recentUsers);
        // Only result code 5001 triggers a reload. The request code and the data are not read.
        switch (resultCode) {
            case 5001:
                reloadRecentChats();
                break;
            default:
                break;
        }
    }

    @Override public void onDestroyView() {
        EventBus.unregister(this);
        // Clears this fragment's push listener so the handler no longer calls into a destroyed
        // view.
        PushMessageHandler.getInstance().setChatHomeListener(null);
        super.onDestroyView();
    }

    /**
     * Every call starts a new AsyncTask. The background step gathers all data, and onPostExecute
     * swaps it into the shared list on the main thread.
     */
    private void reloadRecentChats() {
        new AsyncTask<Object, Object, List<ChatUser>>() {
            @Override
            protected List<ChatUser> doInBackground(Object... params) {
                List<ChatUser> chatUsers;
                chatUsers = ChatLoginHelper.getRecentUsers(getContext());
                // The step order is: read, sort, prepare users, refresh the fixed entries, then
                // rebuild the public entries. onPostExecute reads the results of all these steps.
                chatUsers = sortUsers(chatUsers);

                ChatLoginHelper.prepareUsers(chatUsers);
                refreshLastMessages();
                loadPublicItems();

                return chatUsers;
            }

            // 最后一条消息时间为0的用户排在后面
            private List<ChatUser> sortUsers(List<ChatUser> chatUsers) {
                List<ChatUser> normals = new ArrayList<>();
                List<ChatUser> top = new ArrayList<>();
                for (ChatUser user : chatUsers) {
                    // Null users and users without a last message fall into the normal group.
                    if (user != null && user.getLastMessage() != null && user.getLastMessage().getMsgTime() == 0) {
                        top.add(user);
                    } else {
                        normals.add(user);
                    }
                }
                Collections.sort(top);

                List<ChatUser> result = new ArrayList<>();
                result.addAll(normals);
                result.addAll(top);
                return result;
            }

            @Override
            protected void onPostExecute(List<ChatUser> chatUsers) {
                if (loadingLayout != null) {
                    setLoading(false);
                }
                // Rebuilds the list in this order: the class entry, the community entry, the
                // public entries, then chats. The first three groups appear only when logged in.
                recentUsers.clear();
                if (LoginHelper.isLoggedIn()) {
                    recentUsers.add(classMsgItem);
                    recentUsers.add(socialMsgItem);
                    recentUsers.addAll(publicItems);
                }
                recentUsers.addAll(chatUsers);

                chatAdapter.notifyDataSetChanged();
                // Toggles the empty view to match the list that was just rebuilt.
                updateEmptyState(1);
            }
        }.execute();
    }

    // ---------------------- user operation ----------------------

    /**
     * 显示消息列表空页面
     */
    private void updateEmptyState(int operation) {
        // The empty view is shown only when the list has no entries at all, for example when
        // logged out with no chats.
        int size = recentUsers.size();
        if (size > 0) {// 显示消息列表
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {// 显示空页面
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 删除公众号消息
     *
     * @param item 删除消息
     */
    private void showItemDeleteDialog(final ChatItemBean item) {
        if (item == null) {
            return;
        }
        DialogUtil.showListDialog(getContext(), getString(R.string.chathome_message_item_delete_tip),
                new String[]{getString(R.string.chathome_oper_delete)},
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String operation = (String) parent.getItemAtPosition(position);
                        // The chosen row is matched by comparing its label text with the delete
                        // label.
                        if (getString(R.string.chathome_oper_delete).equals(operation)) {
                            // The database delete runs asynchronously, but the entry is removed
                            // from the list at once. The posted ChatNewMessageEvent reaches this
                            // fragment's own handler, which then reloads everything.
                            MessageDbCache.getInstance().deletePublicMessageAsync(item.cid);
                            recentUsers.remove(item);
                            chatAdapter.notifyDataSetChanged();
                            EventBus.post(new ChatNewMessageEvent());
                        }
                        // Runs after any choice, not only after a delete.
                        updateEmptyState(1);
                    }
                });
    }

    /**
     * 删除聊天消息
     *
     * @param user 聊天用户
     */
    private void showUserOperationDialog(final ChatUser user) {
        if (user == null) {
            return;
        }
        DialogUtil.showListDialog(getContext(), getString(R.string.chathome_oper_title),
                new String[]{getString(R.string.chathome_oper_delete)},
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The admin check runs before the chosen option is read, so admin
                        // conversations show a toast whatever row is picked.
                        if (ChatLoginHelper.isAdmin(user.getHuanxinId())) {
                            // 不能删除
                            ToastUtil.show(getContext().getApplicationContext(), getString(R.string
                                    .bl_cannot_delete));
                            return;
                        }
                        String operation = (String) parent.getItemAtPosition(position);
                        if (getString(R.string.chathome_oper_delete).equals(operation)) {
                            // A conversation with an empty id is left untouched. Only the empty
                            // state is refreshed.
                            if (!TextUtils.isEmpty(user.getHuanxinId())) {
                                // The family conversation (user id "5") also has its family
                                // messages cleared before the SDK conversation is removed.
                                if (user.getUserId().equals("5")) {
                                    ChatLoginHelper.clearFamilyMessages(user.getHuanxinId());
                                }
                                EMChatManager.getInstance().clearConversation(user.getHuanxinId());
                                recentUsers.remove(user);
                                chatAdapter.notifyDataSetChanged();

                                EventBus.post(new ChatNewMessageEvent());
                                // The cast requires the host context to be an Activity whose
                                // application is a MyApplication.
                                ChatGagManager.getInstance().removeGag((MyApplication) ((Activity)
                                        getContext()).getApplication(), user.getUserId());

                            }
                        }
                        updateEmptyState(1);
                    }
                });
    }

    // 刷新未读消息
    public void onEventMainThread(ChatNewMessageEvent event) {
        reloadRecentChats();
    }

    // 刷新列表
    public void onEventMainThread(ChatListUpdateEvent event) {
        // The null check covers events that arrive before initData has created the adapter.
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    public void onEventMainThread(ChatReloadEvent event) {
        reloadRecentChats();
    }

    public void onEvent(ChatContactEvent event) {
        reloadRecentChats();
    }
}
