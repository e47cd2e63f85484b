/*
 * Shows the action menu for a timeline post, confirms the chosen action and sends it to the server
 * with the class checkin id. Control runs through showMenu, then confirmAction when a recognised
 * item is tapped, then sendTimelineAction when the confirm button is pressed. The done listener
 * runs only after a successful response. Type 1 is delete and type 2 is hide.
 */
package com.ralvodor.module.classchat.menu;

import android.content.Context;
import android.view.View;

import com.ralvodor.R;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.ClassChatItemDataBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.parseBean.TimeLineDelParseBean;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.view.dialog.ActionListDialog;
import com.ralvodor.view.dialog.ConfirmDialog;
import com.ralvodor.view.dialog.DialogClickListener;
import com.ralvodor.view.dialog.DialogConfirmBean;

import java.util.ArrayList;

class TimelineMenuHelper {
    private Context context;

    private String checkinId;

    private Runnable onDoneListener;
    TimelineMenuHelper(Context context, CheckinClassBean currentClass) {
        this.context = context;
        // With no current class, the checkin id is sent as an empty string.
        this.checkinId = currentClass != null ? currentClass.checkinid : "";
    }

    /**
     * The caller sets this after showMenu, which still works because it is read only when a
     * response arrives.
     */
    void setOnDoneListener(Runnable onDoneListener) {
        this.onDoneListener = onDoneListener;
    }

    private String getStr(int id) {
        return context.getString(id);
    }

    void showMenu(ClassChatItemDataBean bean) {
        String timelineid = bean.timelineid;
        String status = bean.status;

        ActionListDialog dialog = new ActionListDialog(context);
        final ArrayList<String> items = new ArrayList<String>(3);
        items.add(getStr(R.string.delete_more));
        dialog.setItems(items);
        dialog.setOnItemClickListener(new ActionListDialog.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                String str = "";
                // A negative position leaves the label empty, which matches no action, so nothing
                // happens.
                if (position >= 0) {
                    str = items.get(position);
                }
                // Items are matched by their displayed text: either hide label maps to type 2, and
                // the delete label maps to type 1.
                if (str.equals(getStr(R.string.cls_hide_cancel))
                        || str.equals(getStr(R.string.cls_hide))) {
                    // 隐藏
                    confirmAction(2, status, timelineid);
                } else if (str.equals(getStr(R.string.delete_more))) {
                    // 删除
                    confirmAction(1, status, timelineid);
                }
            }
        });
        ProgressDialogUtil.show(dialog);

    }

    private void confirmAction(final int type, String status, final String timelineid) {
        // Delete has its own prompt. For hide, status "3" selects the cancel-hide prompt and any
        // other status selects the hide prompt.
        String str = type == 1 ? getStr(R.string.delete_timeline) : ("3".equals(status) ? getStr(R.string.yincang_timeline_cancel) : getStr(R.string.yincang_timeline));
        ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setData(new DialogConfirmBean().setBtnType(0).setmContent(str).setmOnClickBtn(new DialogClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Only button position 1 sends the request.
                if (position == 1) {
                    sendTimelineAction(type, timelineid);
                }
            }
        }));
        ProgressDialogUtil.show(dialog);
    }

    private void sendTimelineAction(final int type, String timelineid) {
        RequestParams params = new RequestParams();
        params.put("checkinid", checkinId);
        params.put("timelineid", timelineid);
        params.put("type", String.valueOf(type));// 操作类型：1 删除，2 隐藏

        HttpManager.getInstance().request(R.string.parent_timeline_delete, params, new HttpCallback2() {
            @Override
            public void onSuccess(int statusCode, String content) {
                TimeLineDelParseBean bean = JsonUtil.fromJson(content, TimeLineDelParseBean.class);
                // A null parse or an unsuccessful result shows nothing. On success the done
                // listener runs before the confirmation toast.
                if (bean != null && bean.isSuccess()) {
                    if (onDoneListener != null) {
                        onDoneListener.run();
                    }
                    ToastUtil.show(context, R.string.chatdetail_tip3);
                }
            }

            @Override
            public void onFailure(int failType, Throwable throwable) {
                // Failures show a try-later toast and log the throwable, and the done listener is
                // not run.
                ToastUtil.show(context, R.string.classdetail_try_later);
                LogUtil.error("请求失败", throwable);
            }
        });
    }
}
