/*
 * Shows the extra actions for one household member passed in through the intent: editing a remark,
 * adding or deleting them as a contact, reporting them, and blacklisting them in the chat SDK.
 * processBiz reads the target id and the member bean and derives memberType. memberType decides
 * whether the contact button deletes or adds, and which type addMember sends. Each server action
 * goes through HttpManager with the shared MemberActionCallback, which updates
 * memberInfo.data.type and memberType and syncs the local ChatUserDao record and the event bus.
 * Leaving by the back button, a swipe or the back key returns the possibly updated bean with
 * result code 1002.
 */
package com.ralvodor.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvodor.R;
import com.ralvodor.bean.ChatUser;
import com.ralvodor.bean.ErrorBean;
import com.ralvodor.event.ChatContactEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.db.dao.ChatUserDao;
import com.ralvodor.http.HttpErrorHandler;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.helper.ChatLoginHelper;
import com.ralvodor.parseBean.MemberInfoParseBean;
import com.ralvodor.sharelibrary.event.contact.RefreshContactEvent;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ParseUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.view.SwipeBackLayout;
import com.ralvodor.view.dialog.ActionListDialog;
import com.easemob.chat.EMContactManager;

import java.util.ArrayList;

/**
 * 说明:家园人员-更多信息页
 *
 */
public class UserShowMoreActivity extends FrameBaseActivity {


    private String targetId;                                    // 家园人员ID
    private String classId;                                     // classId
    /**
     * Mirrors memberInfo.data.type as an int and is sent as the "type" parameter of addMember, so
     * it must be set before addMember runs: the contact button sets it to 1 and the blacklist
     * success message sets it to 2.
     */
    private int memberType = 0;                                 // 0:未添加，1:添加为联系人，2:添加为一般家园人员
    private MemberInfoParseBean memberInfo;                     // 用户信息

    private View editRemarkView;
    private TextView noteView;

    private View jubaoView;                          // 举报
    private View delContactView;                        // 删除联系人
    private TextView delContactText;                        // 删除联系人
    private View blackView;                        // 拉黑
    private ActionListDialog reportDialog;

    private TextView backText; // 返回文字
    private AlertDialog delDialog;
    private AlertDialog blackDialog;

    /**
     * Message codes passed from the blacklist worker thread, or from the not-logged-in branch, to
     * the handler below.
     */
    private final int msgBlackSuccess = 2001;// 添加黑名单成功
    private final int msgBlackFail = msgBlackSuccess + 1;// 添加黑名单失败
    /**
     * Turns the blacklist outcome into UI work. On success it sets memberType to 2 and sends the
     * add request, so the server records the member as type 2. On failure it only shows a toast.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgBlackSuccess:
                    // 添加成功
                    memberType = 2;
                    addMember();
                    break;
                case msgBlackFail: // 失败
                    ToastUtil.show(UserShowMoreActivity.this, getString(R.string.heimingdan_fail));
                    break;
            }
        }
    };

    /**
     * One instance serves the add, delete and report requests; it tells them apart by the string
     * resource id passed as the request.
     */
    private HttpCallback callback = new MemberActionCallback();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // UserShowRemarkAty sets result code 999 only after the server accepted the note, with the
        // new text under "remark". The note is copied into the bean so finishWithResult returns
        // it, and saveContact writes it as the local remark name.
        if (resultCode == 999) {
            memberInfo.data.note = data.getStringExtra("remark");
            noteView.setText(memberInfo.data.note);
            saveContact();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void loadLayout() {
        this.setContentView(R.layout.usershow_more_activity);
    }

    @Override
    protected void findViewById() {
        editRemarkView = (View) findViewById(R.id.usershow_more_editremark);
        noteView = (TextView) findViewById(R.id.usershow_more_editremark_hint);
        blackView = (View) findViewById(R.id.usershow_more_black);
        jubaoView = (View) findViewById(R.id.usershow_more_jubao);
        delContactView = (View) findViewById(R.id.usershow_more_delcontact);
        delContactText = findViewById(R.id.tv_del_person);
        backText = findViewById(R.id.text_back);
    }

    @Override
    protected void setListener() {
        View btn_back = findViewById(R.id.imgBack);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(this);
        editRemarkView.setOnClickListener(this);
        blackView.setOnClickListener(this);
        jubaoView.setOnClickListener(this);
        delContactView.setOnClickListener(this);

        mSwipeBackLayout.setSwipeCallback(new SwipeBackLayout.SwipeCallback() {
            @Override
            public void onSwipeBack() {
                finishWithResult();
            }
        });
    }

    @Override
    protected void processBiz() {
        Intent intent = getIntent();
        targetId = intent.getStringExtra("targetid");
        classId = intent.getStringExtra("classid");
        // When "infoBean" is absent or has no data, memberType stays 0 and updateDelText is not
        // called.
        memberInfo = intent.getParcelableExtra("infoBean");
        if (memberInfo != null && memberInfo.data != null) {
            noteView.setText(memberInfo.data.note);
            // Only type "1" counts as an existing contact. Any other value, for example "2", is
            // parsed into memberType, and the button offers adding instead of deleting.
            if ("1".equals(memberInfo.data.type)) {
                memberType = 1;
                updateDelText(true);
            } else {
                memberType = ParseUtil.toInt(memberInfo.data.type);
                updateDelText(false);
            }
        }
    }

    private void updateDelText(boolean added) {
        // Switches the contact button between the delete label and the add label.
        delContactText.setText(added ? R.string.usershow_delcontact : R.string.btn_add);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imgBack: // 返回
                finishWithResult();
                break;
            case R.id.usershow_more_editremark:
                Intent intent = new Intent();
                intent.setClass(this, UserShowRemarkAty.class);
                if (memberInfo != null && memberInfo.data != null) {
                    intent.putExtra("remark", memberInfo.data.note);
                }
                intent.putExtra("targetid", targetId);
                // onActivityResult checks only the result code 999, not this request code.
                startActivityForResult(intent, 1002);
                break;
            case R.id.usershow_more_delcontact:
                // memberType 1 asks for confirmation and then deletes. Any other value (0 or 2) is
                // set to 1 first, so addMember sends type "1" and the success branch treats the
                // reply as a contact add.
                switch (memberType) {
                    case 1: // 已是联系人，确认删除
                        delDialog = DialogUtil.showConfirmDialog(this, R.string.homeshow_del_msg, R.string.homeshow_del_title,
                                R.string.btn_yes, R.string.btn_no, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        delDialog.dismiss();
                                        deleteMember();
                                    }
                                }, null);
                        break;
                    default:
                        if (memberType != 1) {
                            memberType = 1;
                        }
                        addMember();
                        break;
                }
                break;
            case R.id.usershow_more_jubao:
                showReportDialog();
                break;
            case R.id.usershow_more_black:
                blackDialog = DialogUtil.showConfirmDialog(this, R.string.homeshow_lahei_msg, R.string.homeshow_lahei_title,
                        R.string.btn_yes, R.string.btn_no, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                blackDialog.dismiss();
                                // System chat accounts are refused after the confirmation. When
                                // chat is not logged in, the failure message is posted directly
                                // and the SDK is never called.
                                if (memberInfo != null && memberInfo.data != null && ChatLoginHelper.isSystemAccount(memberInfo.data.imid)) {
                                    ToastUtil.show(getApplicationContext(), R.string.bl_cannot_add_black);
                                } else {
                                    if (ChatLoginHelper.isLoggedIn(UserShowMoreActivity.this)) {
                                        addToBlackList();
                                    } else {
                                        handler.sendEmptyMessage(msgBlackFail);
                                    }
                                }
                            }
                        }, null);
                break;

            default:
                break;
        }
    }

    @Override
    public void refresh(Object... params) {
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    /**
     * Returns the current bean with result code 1002 so the caller can pick up type and note
     * changes made here.
     */
    private void finishWithResult() {
        Intent data = new Intent();
        data.putExtra("infoBean", memberInfo);
        setResult(1002, data);
        finish();
    }

    private class MemberActionCallback extends HttpCallback2 {

        @SuppressWarnings("ConstantConditions")
        @Override
        public void onSuccess(int request, String response) {
            switch (request) {
                case R.string.parent_member_add: // 添加
                    ErrorBean errBean = JsonUtil.fromJson(response, ErrorBean.class);
                    int code = errBean == null ? -1 : errBean.errcode;
                    String msg = errBean == null ? null : errBean.errmsg;
                    if (code == 0) {
                        String tip;
                        // Contact add: lifts any chat blacklist on a background thread, marks the
                        // bean as type "1", writes the local record through saveContact and stays
                        // on the page.
                        if (1 == memberType) { // 添加联系人
                            removeFromBlackList();
                            tip = getString(R.string.homeshow_addtype1);
                            memberInfo.data.type = "1";
                            memberType = 1;
                            saveContact();
                            ToastUtil.show(UserShowMoreActivity.this, tip);
                        } else { // 添加家园用户
                            tip = getString(R.string.homeshow_addtype2);
                            memberInfo.data.type = "2";
                            memberType = 2;
                            ToastUtil.show(UserShowMoreActivity.this, tip);
                            saveAsContact();
                            finishWithResult();
                        }

                        // The label shows delete only when the member is now a contact (type 1).
                        updateDelText(memberType == 1);
                    } else {
                        HttpErrorHandler.handle(getApplication(), code, msg);
                    }
                    break;
                case R.string.parent_member_del: // 删除
                    ErrorBean errBean2 = JsonUtil.fromJson(response, ErrorBean.class);
                    code = errBean2 == null ? -1 : errBean2.errcode;
                    msg = errBean2 == null ? null : errBean2.errmsg;
                    if (code == 0) {
                        // Type "0" makes saveContact keep the local record but store its contact
                        // flag as 0.
                        memberInfo.data.type = "0";
                        memberType = 0;
                        saveContact();
                        ToastUtil.show(UserShowMoreActivity.this,
                                getString(R.string.usershow_remove_success));
                        updateDelText(false);
                    } else {
                        HttpErrorHandler.handle(getApplication(), code, msg);
                    }
                    break;
                case R.string.parent_member_report: // 举报
                    ErrorBean errBean3 = JsonUtil.fromJson(response, ErrorBean.class);
                    code = errBean3 == null ? -1 : errBean3.errcode;
                    msg = errBean3 == null ? null : errBean3.errmsg;
                    if (code == 0) {
                        ToastUtil.show(UserShowMoreActivity.this,
                                getString(R.string.usershow_jubao_success));
                    } else {
                        HttpErrorHandler.handle(getApplication(), code, msg);
                    }
                    break;

                default:
                    break;
            }
        }

    }

    // 修改联系人列表
    private void saveContact() {
        // Upserts the ChatUser keyed by targetId, reusing the stored record or creating one. It
        // copies the chat id, name, note (null becomes an empty string), photo and mobile, and
        // uses the type parsed to an int as the contact flag. It then posts a ChatContactEvent
        // carrying the bean plus a RefreshContactEvent. It does nothing when there is no DAO or no
        // bean data.
        ChatUserDao chatUserDao = ChatLoginHelper.getChatUserDao(this);
        if (chatUserDao != null && memberInfo != null && memberInfo.data != null) {
            String huanxin = memberInfo.data.imid;
            String nick = memberInfo.data.name;

            ChatUser tempUser = chatUserDao.findByUserId(targetId);
            if (tempUser == null) {
                tempUser = new ChatUser();
                tempUser.setUserId(targetId);
            }
            tempUser.setHuanxinId(huanxin);
            tempUser.setNick(nick);
            tempUser.setRemarkname(memberInfo.data.note == null ? "" : memberInfo.data.note);
            tempUser.setHeadIcon(memberInfo.data.photo);
            tempUser.setPhoneNum(memberInfo.data.mobile);
            tempUser.setIsConttacts(ParseUtil.toInt(memberInfo.data.type));

            chatUserDao.save(tempUser);
            EventBus.post(new ChatContactEvent(memberInfo));
            EventBus.post(new RefreshContactEvent());
        }
    }

    //保存成新联系人
    private void saveAsContact() {
        // Like saveContact, but the nick is the note when it is non-empty and otherwise the name.
        // The contact flag is fixed at 2, and only a ChatContactEvent without the bean is posted.
        ChatUserDao chatUserDao = ChatLoginHelper.getChatUserDao(this);
        if (chatUserDao != null && memberInfo != null) {
            MemberInfoParseBean.Data data = memberInfo.data;
            String remarkName = TextUtils.isEmpty(data.note) ? data.name : data.note;

            ChatUser chatUser = chatUserDao.findByUserId(targetId);
            if (chatUser == null) {
                chatUser = new ChatUser();
                chatUser.setUserId(targetId);
            }
            chatUser.setHuanxinId(data.imid);
            chatUser.setNick(remarkName);
            chatUser.setHeadIcon(data.photo);
            chatUser.setPhoneNum(data.mobile);
            chatUser.setIsConttacts(2);

            chatUserDao.save(chatUser);
            EventBus.post(new ChatContactEvent());
        }
    }


    /**
     * 加入黑名单
     */
    private void addToBlackList() {
        // The SDK call runs off the calling thread. Its outcome reaches the handler created with
        // the activity, which runs addMember or shows the toast.
        new Thread(new Runnable() {
            public void run() {
                try {
                    EMContactManager.getInstance().addUserToBlackList(memberInfo.data.imid, true);
                    handler.sendEmptyMessage(msgBlackSuccess);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(msgBlackFail);
                }
            }
        }).start();
    }

    /**
     * 移出黑名单
     */
    private void removeFromBlackList() {
        // Fire and forget: a failure is only printed, and the contact add that started it still
        // completes locally.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    EMContactManager.getInstance().deleteUserFromBlackList(memberInfo.data.imid);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    protected void showReportDialog() {
        // The dialog and its five items are built on the first call only; later calls just show it
        // again.
        if (reportDialog == null) {
            reportDialog = new ActionListDialog(this);
            ArrayList<String> list = new ArrayList<String>(5);
            list.add(getString(R.string.usershow_jubao_1_tip));
            list.add(getString(R.string.usershow_jubao_2_tip));
            list.add(getString(R.string.usershow_jubao_3_tip));
            list.add(getString(R.string.usershow_jubao_4_tip));
            list.add(getString(R.string.usershow_jubao_5_tip));
            reportDialog.setItems(list);
            reportDialog.setOnItemClickListener(new ActionListDialog.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // 点击某个规则
                    if (position != -1) {
                        reportMember(position + 1);
                    }
                }
            });
            addDialog(reportDialog);
        }
        reportDialog.show();
    }

    // 添加家园用户
    private void addMember() {
        // Sends targetid and the current memberType as a string, for example "1" for a contact
        // add. The reply is handled in the parent_member_add branch of the callback.
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("targetid", targetId);
        params.put("type", memberType + "");
        HttpManager.getInstance().request(R.string.parent_member_add, params, callback);
    }

    // 删除联系人
    private void deleteMember() {
        // On success the callback resets the type to 0 both in the bean and in the local record.
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("targetid", targetId);
        HttpManager.getInstance().request(R.string.parent_member_del, params, callback);
    }

    // 举报用户，reason 为所选条目的序号（从 1 开始）
    private void reportMember(int index) {
        // Sends the chosen reason number; success or failure is reported only through a toast or
        // HttpErrorHandler.
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("targetid", targetId);
        params.put("reason", index + "");
        HttpManager.getInstance().request(R.string.parent_member_report, params, callback);
    }


}
