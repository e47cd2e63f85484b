/*
 * Lets the user pick one chat contact as the target for forwarding a message or sharing content,
 * then returns the choice to the caller. On start the intent extras are read, the list gets a
 * search header and the contact adapter, and a load message is posted to the handler. The handler
 * fills the shared contacts list with top contacts, group contacts and stored contacts, in that
 * order. Typing in the search box posts a search message that swaps the list to a search adapter,
 * or back to the contacts when the text is empty. Tapping a row opens a class picker or a confirm
 * dialog for result, and an OK result leads to finishWithResult, which passes the chosen contact
 * and forward data back with RESULT_OK.
 */
package com.ralvodor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.adapter.ContactListAdapter;
import com.ralvodor.adapter.SearchResultAdapter;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.common.AppConstants;
import com.ralvodor.constants.Constants;
import com.ralvodor.db.dao.ChatUserDao;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.util.LogUtil;
import com.ralvodor.view.QuickAlphabeticBar;

import easemob.ext.activity.ChattingAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ChattingForwardAty extends FrameBaseActivity {

    /**
     * Message codes for the handler below: MSG_LOAD_CONTACTS fills the full contact list, and
     * MSG_SEARCH re-runs the search with the current text in the box.
     */
    private static final int MSG_LOAD_CONTACTS = 100;
    private static final int MSG_SEARCH = 101;

    private View backButton;
    private TextView titleText;
    private ListView contactList;
    private QuickAlphabeticBar alphabeticBar;

    private View headView;
    private EditText searchEdit;
    private View searchHint;
    private View cancelButton;

    private SearchResultAdapter searchAdapter;
    private ContactListAdapter contactAdapter;

    /**
     * Forwarded message id, read from "forward_msg_id" with "INTENT_MESSAGE_ID" as fallback, and
     * returned under both keys.
     */
    private String forwardMsgId;
    /**
     * Share parameters; when non-null the title and confirm text use the share wording, otherwise
     * the forward wording.
     */
    private HashMap<String, String> shareParams;
    private String extUrl;

    /**
     * Contact last clicked, or the one a class picker returned in its result; finishWithResult
     * reports it.
     */
    private ChatUser currentChatUser;
    /**
     * Backing list owned by contactAdapter; the load step clears and refills this same instance,
     * so the adapter sees the new rows after notifyDataSetChanged.
     */
    private List<ChatUser> contacts = new ArrayList<ChatUser>();
    private ChatUserDao chatUserDao;

    /**
     * Created on the thread that builds the activity, so both messages run on the UI thread after
     * the current call returns, which lets loading and searching touch views directly.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_LOAD_CONTACTS:
                // Skipped when the DAO could not be obtained, leaving the list empty.
                if (chatUserDao != null) {
                    contacts.clear();

                    List<ChatUser> contactList2 = ChatLoginHelper.getTopContacts(getApplicationContext());
                    ChatLoginHelper.sortContacts(contactList2);// 排序
                    contacts.addAll(contactList2);

                    List<ChatUser> contactList = ChatLoginHelper.getGroupContacts();
                    contacts.addAll(contactList);

                    List<ChatUser> contactList3 = chatUserDao.getContacts(1);
                    Collections.sort(contactList3);
                    contacts.addAll(contactList3);

                    LogUtil.info(currentPageName, "CONTACT_LOADDATA(), size1=" + contactList.size() + ",size2=" + contactList2.size() + ",size3=" + contactList3.size(),
                            new Object[0]);

                    // Index of the last top contact; the adapter treats rows 0 through it as the
                    // first section. With 3 top contacts the range is 0 to 2, and with none it is
                    // 0 to -1.
                    int section0Size = 0 + contactList2.size() - 1;
                    contactAdapter.setSectionRange(0, section0Size);

                    contactAdapter.bindIndexBar(ChattingForwardAty.this.contactList, null, alphabeticBar);// 前缀大写字母索引
                    contactAdapter.notifyDataSetChanged();
                    // Mode 2 shows the alphabet bar and hides the cancel button.
                    showViewMode(2);
                }
                break;
            case MSG_SEARCH:
                // Reads the box when the message is handled rather than from the message, so
                // several queued messages all search the latest text.
                String search = searchEdit.getText().toString();
                searchContacts(search);
                break;
            }
        }
    };

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chatting_forward);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);

        contactList = (ListView) findViewById(R.id.listChatHomeContact);
        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.fast_scroller);

        // Inflated here and added as the list header in processBiz, so the search box scrolls with
        // the contacts.
        headView = getLayoutInflater().inflate(R.layout.activity_chathome_contact_head, null);
        searchEdit = (EditText) headView.findViewById(R.id.input_text);
        searchHint = headView.findViewById(R.id.text_search);
        cancelButton = headView.findViewById(R.id.btn_cancel);
    }

    @Override
    protected void setListener() {
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Hides the placeholder hint while the box has focus.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchHint.setVisibility(View.GONE);
                } else {
                    searchHint.setVisibility(View.VISIBLE);
                }
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Posted on every edit, including clearing by the cancel button, which is how an
                // emptied box restores the full list.
                handler.sendEmptyMessage(MSG_SEARCH);

                // Cancel is shown only while there is text to clear.
                if (s.length() > 0) {
                    searchHint.setVisibility(View.GONE);
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    searchHint.setVisibility(View.VISIBLE);
                    cancelButton.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void processBiz() {
        // Pan mode keeps the list layout unchanged when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        chatUserDao = ChatLoginHelper.getChatUserDao(this);
        forwardMsgId = getIntent().getStringExtra("forward_msg_id");
        if (TextUtils.isEmpty(forwardMsgId)) {
            forwardMsgId = getIntent().getStringExtra("INTENT_MESSAGE_ID");
        }

        // 外链文本
        extUrl = getIntent().getStringExtra("extUrl");

        // 分享参数
        shareParams = (HashMap<String, String>) getIntent().getSerializableExtra(AppConstants.SHARED_CONFIG_VALUE);

        if (shareParams != null) {
            titleText.setText(R.string.shareto_frends);
        } else {
            titleText.setText(R.string.select_from_contact);
        }

        // 初始化列表
        contactList.addHeaderView(headView);
        // The adapter gets this activity as click handler, so row taps arrive in onClick with the
        // row id relContact.
        contactAdapter = new ContactListAdapter(this, contacts, this, null);
        contactList.setAdapter(contactAdapter);

        // Loading is deferred to the handler, so the list stays empty until the posted message
        // runs.
        loadContacts();

        LogUtil.debug("forward_msg_id=" + forwardMsgId + ",share_params=" + shareParams);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navi_bar_leftbtn:
            finish();
            break;

        case R.id.relContact:// 聊天通讯录
            // The row's tag is expected to hold its ChatUser; with a null tag onContactClicked
            // only clears currentChatUser.
            ChatUser chatUser = (ChatUser) v.getTag();
            onContactClicked(chatUser);
            break;
        case R.id.btn_cancel:
            // Clearing the text fires the watcher, whose search message swaps the contact adapter
            // back in.
            searchEdit.setText("");
            showViewMode(2);
            break;
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both request codes, 888 from the class picker and 1 from the confirm dialog, end here; a
        // cancel or any other result leaves the screen open.
        if (resultCode == RESULT_OK) {
            finishWithResult(data);
        }
    }

    /**
     * A "ChatUser" extra in data, as from the class picker, replaces the clicked contact; without
     * it the clicked contact stays. Nothing is returned and the screen stays open unless that
     * contact has a non-empty getHuanxinId value.
     */
    private void finishWithResult(Intent data) {
        Intent intent = new Intent();

        if (data != null) {
            ChatUser user = (ChatUser) data.getSerializableExtra("ChatUser");

            if (user != null) {
                currentChatUser = user;
            }
        }
        LogUtil.info(currentPageName, "转发操作，currentChatUser=" + currentChatUser + ",forward_msg_id=" + forwardMsgId, new Object[0]);

        if (currentChatUser != null && !TextUtils.isEmpty(currentChatUser.getHuanxinId())) {
            intent.putExtra("userId", currentChatUser.getHuanxinId());// 用户
            intent.putExtra("showName", currentChatUser.getNick());
            intent.putExtra("forward_msg_id", forwardMsgId);// 消息ID
            intent.putExtra("toAvatar", currentChatUser.getHeadIcon());
            intent.putExtra("targetid", currentChatUser.getUserId());

            intent.putExtra("extUrl", extUrl);// 外链文本
            // Share parameters go out under two keys and the message id under two keys, so a
            // caller reading either name gets the value.
            intent.putExtra(AppConstants.SHARED_CONFIG_VALUE, shareParams);// 分享
            intent.putExtra(Constants.SHARE_PARAMS_KEY, shareParams);// 分享
            intent.putExtra("INTENT_MESSAGE_ID", forwardMsgId);

            // The chosen contact is saved through the DAO before the screen closes.
            if (chatUserDao != null) {
                chatUserDao.save(currentChatUser);
            }

            setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void startForwardActivity(Intent data) {
        Intent intent = new Intent();
        IntentHelper.prepareChatIntent(this, intent);

        if (data != null) {
            ChatUser user = (ChatUser) data.getSerializableExtra("ChatUser");

            if (user != null) {
                currentChatUser = user;
            }
        }
        LogUtil.info(currentPageName, "转发操作，currentChatUser=" + currentChatUser + ",forward_msg_id=" + forwardMsgId, new Object[0]);

        if (currentChatUser != null && !TextUtils.isEmpty(currentChatUser.getHuanxinId())) {
            intent.putExtra("userId", currentChatUser.getHuanxinId());// 用户
            intent.putExtra("showName", currentChatUser.getNick());
            intent.putExtra("forward_msg_id", forwardMsgId);// 消息ID
            intent.putExtra("toAvatar", currentChatUser.getHeadIcon());
            intent.putExtra("targetid", currentChatUser.getUserId());

            intent.putExtra("extUrl", extUrl);// 外链文本
            intent.putExtra(AppConstants.SHARED_CONFIG_VALUE, shareParams);// 分享
            intent.putExtra(Constants.SHARE_PARAMS_KEY, shareParams);// 分享
            startActivity(intent);
            finish();

            if (chatUserDao != null) {
                chatUserDao.save(currentChatUser);
            }
        }
    }

    private void loadContacts() {
        handler.sendEmptyMessage(MSG_LOAD_CONTACTS);
    }

    /**
     * Class items open ChatClassContactAty with the class id, class name and type 1 for request
     * 888; other contacts get a confirm dialog for request 1 whose text names the contact.
     */
    private void onContactClicked(ChatUser chatUser) {
        LogUtil.info(currentPageName + " clickChatContactItem()", chatUser + "", new Object[0]);
        currentChatUser = chatUser;

        if (chatUser != null) {
            if (chatUser.isClassItem()) {
                Intent intent = new Intent(this, ChatClassContactAty.class);
                intent.putExtra("classid", chatUser.getClassid());
                intent.putExtra("classname", chatUser.getClassname());
                intent.putExtra("type", 1);
                startActivityForResult(intent, 888);
            } else {
                Intent intent = new Intent(this, ChattingAlertDialog.class);
                intent.putExtra("cancel", true);
                intent.putExtra("titleIsCancel", true);
                String msg = "";
                if (shareParams != null) {
                    msg = getString(R.string.confirm_share_to, currentChatUser.getNick());
                } else {
                    msg = getString(R.string.confirm_forward_to, currentChatUser.getNick());
                }

                intent.putExtra("msg", msg);
                startActivityForResult(intent, 1);
            }
        }
    }

    /**
     * Merges DAO matches with ChatLoginHelper.searchUsers results, adding only users not already
     * present by equals, so a user found by both shows once. A new SearchResultAdapter is built
     * for each query and given the keyword.
     */
    private void searchContacts(String search) {
        if (search != null && search.length() > 0 && chatUserDao != null) {
            List<ChatUser> contactList = chatUserDao.search(search);

            List<ChatUser> list = ChatLoginHelper.searchUsers(search);
            for (ChatUser chatUser : list) {
                if (!contactList.contains(chatUser)) {
                    contactList.add(chatUser);
                }
            }

            searchAdapter = new SearchResultAdapter(this, contactList, this);
            searchAdapter.setKeyword(search);
            this.contactList.setAdapter(searchAdapter);
            showViewMode(3);
            // Keeps the cursor at the end of the text after the adapter swap.
            searchEdit.setSelection(search.length());
        } else {
            // An empty query, or a missing DAO, falls back to the full contact adapter.
            contactList.setAdapter(contactAdapter);
            showViewMode(2);
        }

        // Keeps focus in the box after the list changes.
        searchEdit.requestFocus();
    }

    // 2：通讯录，3：搜索结果
    private void showViewMode(int mode) {
        // Mode 3 only hides the alphabet bar and leaves the cancel button to the text watcher;
        // other values change nothing.
        switch (mode) {
        case 2:
            alphabeticBar.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            break;
        case 3:
            alphabeticBar.setVisibility(View.GONE);
            break;
        }
    }

}
