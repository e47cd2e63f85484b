/*
 * Shows actions for one chat partner: open their profile, clear the chat history, add them to the
 * blacklist, or report them. The partner's ids, name, avatar and member info come from intent
 * extras in processBiz. Blacklisting is a chain: a confirm dialog, a check that the account is
 * neither system nor protected, a background thread that adds the user to the IM blacklist, then a
 * handler message that sends a server request with type "2". Both server requests share one
 * callback that dispatches on the request code, and the addType field tells the add-request branch
 * which follow-up to run.
 */
package com.ralvodor.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import base.app.util.NetworkUtil;

import com.ralvodor.R;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.ContactAddEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.db.dao.ChatUserDao;
import com.ralvodor.storage.check.BlackListChecker;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.helper.IntentHelper;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.ChatGagManager;
import com.ralvodor.view.dialog.ActionListDialog;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;

import java.util.ArrayList;

/**
 * description:聊天：更多
 */
public class ChattingMoreActivity extends FrameBaseActivity {

    /**
     * Posted from the blacklist thread to the handler: OK sends the server request and FAIL shows
     * a failure toast. FAIL is also sent when the user is not logged in.
     */
    private static final int MSG_BLACK_OK = 2001;
    private static final int MSG_BLACK_FAIL = 2002;

    private View backButton;
    private TextView titleText;
    private View seeButton, clearButton, shortcutButton, blackButton, addUserButton;
    private ActionListDialog reportDialog;
    private AlertDialog clearDialog, blackDialog;

    private String showName;
    private String iconUrl;
    private String targetId;
    private String imUsername;
    private String mediaType;
    /**
     * Type of the last add request, "1" or "2"; set before sending so the callback knows which
     * follow-up to run.
     */
    private String addType;
    /**
     * Member details from the intent, used only to fill nick, avatar and phone when the partner is
     * saved locally; may be null.
     */
    private MemberInfoParseBean memberInfo;

    /**
     * One callback instance serves both the add and the report requests.
     */
    private HttpCallback responseListener = new MemberRequestCallback();

    /**
     * Bound to the UI thread, so the blacklist thread's result can show toasts and start the
     * server request from here.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_BLACK_OK:
                // The IM blacklist step has succeeded, so the server is told with type "2".
                addContact(targetId, "2");
                break;
            case MSG_BLACK_FAIL:
                ToastUtil.show(getApplicationContext(), getString(R.string.heimingdan_fail));
                break;
            }
        }
    };

    @Override
    protected void loadLayout() {
        setContentView(R.layout.activity_chattingmore);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.navi_bar_leftbtn);
        titleText = (TextView) findViewById(R.id.title_bar_center_text);

        seeButton = findViewById(R.id.text_see);
        blackButton = findViewById(R.id.text_black);
        clearButton = findViewById(R.id.text_clear);
        shortcutButton = findViewById(R.id.text_shortcut);
        addUserButton = findViewById(R.id.text_add_user);

    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        seeButton.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        shortcutButton.setOnClickListener(this);
        blackButton.setOnClickListener(this);
        addUserButton.setOnClickListener(this);
    }

    @Override
    protected void processBiz() {
        backButton.setVisibility(View.VISIBLE);
        titleText.setText(R.string.more);

        // Each row gets its label through NetworkUtil.setHint, with empty strings as the first and
        // last arguments.
        NetworkUtil.setHint(seeButton, "", getString(R.string.chattingmore_see), "");
        NetworkUtil.setHint(clearButton, "", getString(R.string.chattingmore_clear), "");
        NetworkUtil.setHint(shortcutButton, "", getString(R.string.chattingmore_shortcut), "");
        NetworkUtil.setHint(blackButton, "", getString(R.string.usershow_black), "");
        NetworkUtil.setHint(addUserButton, "", getString(R.string.usershow_jubao), "");

        // targetid is the member id used for server requests and local storage; hxUsername is the
        // IM account used for the blacklist and conversation calls.
        targetId = getIntent().getStringExtra("targetid");
        imUsername = getIntent().getStringExtra("hxUsername");
        mediaType = getIntent().getStringExtra("intent_mtype");
        memberInfo = (MemberInfoParseBean) getIntent().getParcelableExtra("MemberInfoParseBean");


        iconUrl = getIntent().getStringExtra("showIconUrl");// 头像
        showName = getIntent().getStringExtra("showName");// 昵称
        LogUtil.info(getClass().getSimpleName(), "targetid=" + targetId + ",mttype=" + mediaType + ",hxUsername=" + imUsername, new Object[0]);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.navi_bar_leftbtn:
            finishActivity();
            break;

        case R.id.text_see:
            // targetid goes out both as a string extra and, parsed by ParseUtil.toLong, as the
            // INTENT_MEMBER_ID long in a bundle, before IntentHelper.prepareUserIntent gets the
            // intent.
            Intent intent = new Intent();
            intent.putExtra("showIconUrl", iconUrl);// 头像
            intent.putExtra("showName", showName);// 姓名
            intent.putExtra("targetid", targetId);
            intent.putExtra("intent_imid", imUsername);
            intent.putExtra("intent_mtype", mediaType);

            Bundle mbundle = new Bundle();
            mbundle.putLong("INTENT_MEMBER_ID", ParseUtil.toLong(targetId));
            mbundle.putString("INTENT_USER_NAME", showName);
            intent.putExtras(mbundle);
            IntentHelper.prepareUserIntent(this, intent);
            startActivity(intent);
            break;

        case R.id.text_clear:
            showClearDialog();
            break;

        case R.id.text_black:
            // The confirm listener dismisses first, then rejects system or protected accounts with
            // a toast before any blacklist work starts.
            blackDialog = DialogUtil.showConfirmDialog(this, R.string.homeshow_lahei_msg, R.string.homeshow_lahei_title, R.string.btn_yes, R.string.btn_no, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    blackDialog.dismiss();
                    if (ChatLoginHelper.isSystemAccount(imUsername) || BlackListChecker.isProtected(imUsername)) {
                        ToastUtil.show(getApplicationContext(), getString(R.string.bl_cannot_add_black));
                        return;
                    }

                    // When not logged in, the failure message is sent directly and no background
                    // thread starts.
                    if (ChatLoginHelper.isLoggedIn(ChattingMoreActivity.this)) {
                        addToBlackList();
                    } else {
                        handler.sendEmptyMessage(MSG_BLACK_FAIL);
                    }
                }
            }, null
            );


            break;

        case R.id.text_add_user:
            showReportDialog();
            break;
        }
    }

    @Override
    public void refresh(Object... params) {

    }


    @Override
    public void onBackPressed() {
        // Back and the nav button both go through finishActivity, which only finishes.
        finishActivity();
    }

    private void finishActivity() {
        finish();
    }


    /**
     * Builds the dialog on first use and reuses it; later calls only show it.
     */
    protected void showReportDialog() {
        if (reportDialog == null) {
            reportDialog = new ActionListDialog(this);
            ArrayList<String> itemList = new ArrayList<String>(5);

            itemList.add(getString(R.string.usershow_jubao_1_tip));
            itemList.add(getString(R.string.usershow_jubao_2_tip));
            itemList.add(getString(R.string.usershow_jubao_3_tip));
            itemList.add(getString(R.string.usershow_jubao_4_tip));
            itemList.add(getString(R.string.usershow_jubao_5_tip));


            reportDialog.setItems(itemList);
            reportDialog.setOnItemClickListener(new ActionListDialog.ItemClickListener() {

                @Override
                public void onItemClick(View view, int position) {
                    // Positions 0 to 4 map to reasons 1 to 5, so the third item sends reason 3; -1
                    // sends nothing.
                    if (position != -1) {
                        reportUser(position + 1);
                    }
                }
            });
            addDialog(reportDialog);
        }
        reportDialog.show();
    }

    /**
     * Sends the report uncached with the target id and the reason as a string; the reply arrives
     * in MemberRequestCallback under parent_member_report.
     */
    private void reportUser(int reason) {
        RequestParams params = new RequestParams();
        params.setUseCache(false);
        params.put("targetid", targetId);
        params.put("reason", reason + "");

        HttpManager.getInstance().request(R.string.parent_member_report, params, responseListener);
    }

    /**
     * 增加黑名单
     */
    private void addToBlackList() {
        // The IM call runs off the UI thread; any exception counts as failure, and the outcome
        // goes back through the handler.
        new Thread(new Runnable() {
            public void run() {
                boolean success = false;
                try {
                    EMContactManager.getInstance().addUserToBlackList(imUsername, true);
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    success = false;
                }

                if (success) {
                    handler.sendEmptyMessage(MSG_BLACK_OK);
                } else {
                    handler.sendEmptyMessage(MSG_BLACK_FAIL);
                }
            }
        }).start();
    }

    /**
     * 移除黑名单
     */
    private void removeFromBlackList() {
        // Errors here are only printed, and no result is posted back.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMContactManager.getInstance().deleteUserFromBlackList(imUsername);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private class MemberRequestCallback extends HttpCallback2 {
        @Override
        public void onSuccess(int requestCode, String responseString) {
            int errcode = -1;
            String errmsg = null;
            switch (requestCode) {
            case R.string.parent_member_add:
                ErrorBean bean2 = JsonUtil.fromJson(responseString, ErrorBean.class);
                errcode = bean2 == null ? -1 : bean2.errcode;
                errmsg = bean2 == null ? null : bean2.errmsg;
                if (errcode == 0) {
                    // Type "1" takes the user off the IM blacklist and saves the partner with
                    // contact flag 1.
                    if ("1".equals(addType)) {
                        removeFromBlackList();
                        saveContactLocally(1);
                        ToastUtil.show(getApplicationContext(), getString(R.string.homeshow_addtype1));

                        EventBus.post(new ContactAddEvent("1"));
                    } else if ("2".equals(addType)) {// 拉黑
                        // For type "2" the conversation is cleared, the partner saved with flag 2,
                        // listeners told, and the screen closed.
                        clearConversation2();
                        ToastUtil.show(getApplicationContext(), getString(R.string.heimingdan_success));
                        saveContactLocally(2);
                        EventBus.post(new ContactAddEvent("2"));
                        finish();
                    }
                } else {
                    HttpErrorHandler.handle(ChattingMoreActivity.this, errcode, errmsg);
                }
                break;

            case R.string.parent_member_report:
                ErrorBean result = JsonUtil.fromJson(responseString, ErrorBean.class);
                errcode = result == null ? -1 : result.errcode;
                errmsg = result == null ? null : result.errmsg;

                if (errcode == 0) {
                    ToastUtil.show(ChattingMoreActivity.this, getString(R.string.usershow_jubao_success));
                } else {
                    HttpErrorHandler.handle(ChattingMoreActivity.this, errcode, errmsg);
                }
                break;
            }
        }
    }

    /**
     * Exceptions from clearing the IM conversation are logged and swallowed, so callers carry on.
     */
    private void clearConversation2() {
        // 删除聊天记录
        try {
            EMChatManager.getInstance().clearConversation(imUsername);
        } catch (Exception e) {
            LogUtil.error("", e, new Object[0]);
        }
    }

    /**
     * Creates the local record when none exists for targetId, otherwise updates it; both paths set
     * the IM username and contact flag, save, and post a ChatContactEvent. Nothing happens without
     * a DAO.
     */
    private void saveContactLocally(int isContact) {
        ChatUserDao dao = ChatLoginHelper.getChatUserDao(this);
        if (dao != null) {
            ChatUser chatUser = dao.findByUserId(targetId);
            if (chatUser == null) {
                chatUser = new ChatUser();

                // 添加时再取一次名字、头像和电话
                if (memberInfo != null && memberInfo.data != null) {
                    // The note wins over the name unless it is empty; with an empty note the name
                    // is used.
                    chatUser.setNick(TextUtils.isEmpty(memberInfo.data.note) ? memberInfo.data.name : memberInfo.data.note);
                    chatUser.setHeadIcon(memberInfo.data.photo);
                    chatUser.setPhoneNum(memberInfo.data.mobile);
                }

                // Only new records need the user id set; existing ones were found by it.
                chatUser.setUserId(targetId);
                chatUser.setHuanxinId(imUsername);
                chatUser.setIsConttacts(isContact);
                dao.save(chatUser);
            } else {
                // 更新时再取一次名字、头像和电话
                if (memberInfo != null && memberInfo.data != null) {
                    chatUser.setNick(TextUtils.isEmpty(memberInfo.data.note) ? memberInfo.data.name : memberInfo.data.note);
                    chatUser.setHeadIcon(memberInfo.data.photo);
                    chatUser.setPhoneNum(memberInfo.data.mobile);
                }

                chatUser.setHuanxinId(imUsername);
                chatUser.setIsConttacts(isContact);
                dao.save(chatUser);
            }

            EventBus.post(new ChatContactEvent());
        }
    }

    private void addContact(String uid, String _type) {
        addType = _type;
        RequestParams params = new RequestParams();
        params.setUseCache(false);
        // Shows a loading indicator while the request runs.
        params.setShowLoading(this, true);
        params.put("targetid", uid);
        params.put("type", _type);
        HttpManager.getInstance().request(R.string.parent_member_add, params, responseListener);
    }

    private void showClearDialog() {
        // On confirm the IM conversation and the ChatGagManager record for targetId are cleared,
        // listeners are told, and result code 5001 is set; the screen stays open.
        clearDialog = DialogUtil.showConfirmDialog(this, R.string.chattingmore_clear_msg, R.string.chattingmore_clear, R.string.btn_yes, R.string.btn_no, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clearDialog.dismiss();
                clearConversation2();

                ChatGagManager.getInstance().clearChatRecord((MyApplication) getApplication(), targetId);

                EventBus.post(new ChatContactEvent());
                setResult(5001);

                ToastUtil.show(ChattingMoreActivity.this, "已清空聊天记录");
            }
        }, null
        );
    }

}
