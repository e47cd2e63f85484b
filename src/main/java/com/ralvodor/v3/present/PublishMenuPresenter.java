/*
 * Builds and shows the bottom publishing menu for a class, then routes each choice to the next
 * screen. showPublishOptions checks the class bean, the graduation state and the storage
 * permissions. It then opens the dialog and installs a callback whose handlers close it and call
 * either openKuaixinSelector or showDraftChoice with a type code. showDraftChoice looks for a
 * saved draft of that kind and, if it has data, lets the user discard or resume it before
 * startPublishActivity picks the target activity. The dialog field is shared between
 * showPublishOptions and the click handlers.
 */
package com.ralvodor.v3.present;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.ralvodor.R;
import com.ralvodor.activity.PublishInClassActivity;
import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.bean.PublishInClassDraftBean;
import com.ralvodor.mediathum.MediaPickerUtil;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.module.kuaixin.KuaixinEditActivity;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.sharelibrary.helper.EventTracker;
import com.ralvodor.util.DraftUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.view.feature.TimelineDraftCreateView;

public class PublishMenuPresenter {

    private final Context context;

    private final CheckinClassBean checkin;

    /**
     * Assigned on each showPublishOptions call and dismissed by the menu handlers; null until the
     * menu has been shown once.
     */
    private AlertDialog dialog;

    public PublishMenuPresenter(Context context, CheckinClassBean checkin) {
        this.context = context;
        this.checkin = checkin;
    }

    /** 展示发布选项 */
    public void showPublishOptions() {
        // Without a context or a class there is nothing to publish into, so the menu silently does
        // nothing.
        if (null == checkin || null == context) {
            return;
        }

        // A graduated class only gets a toast; no menu is shown.
        if (checkin.isGraduated()) {
            ToastUtil.show(context, R.string.classchat_tips_graduate);
            return;
        }

        // Runtime permissions exist only from API 23, so older devices skip this check. Both read
        // and write are required; if either is missing the user gets a toast rather than a
        // permission request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean write = PermissionManager.getInstance().hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            boolean read = PermissionManager.getInstance().hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (!write || !read) {
                ToastUtil.show(context, R.string.need_read_write_sdk_premissions);
                return;
            }
        }

        final Context context = this.context;

        // Clears any media selection left from an earlier pick so the picker opened later starts
        // empty.
        MediaPickerUtil.clearSelection();
        EventTracker.trackEvent(context, R.string.event_navigatio_release);
        final TimelineDraftCreateView view = new TimelineDraftCreateView(context);
        dialog = DialogUtil.showCustomDialog(context, view);
        view.initListeners(); //初始化点击事件

        // The window animation is set only when the dialog actually has a window.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.bm_anim_draft_bottom);
        }

        // Each handler closes the menu before moving on. The numbers passed to showDraftChoice are
        // the type codes that startPublishActivity switches on: 0 photo, 1 video, 3 general
        // publish, which takes the default branch.
        view.setPresenter(new TimelineDraftCreateView.Presenter() {
            @Override
            public void onKuaixinClick() {//选择快信
                ProgressDialogUtil.dismiss(dialog);
                openKuaixinSelector(context);
            }

            @Override
            public void onPublishClick() {
                ProgressDialogUtil.dismiss(dialog);
                showDraftChoice(PublishMenuPresenter.this.context, 3);
            }

            @Override
            public void onVideoClick() {//视频
                ProgressDialogUtil.dismiss(dialog);
                showDraftChoice(PublishMenuPresenter.this.context, 1);
            }

            @Override
            public void onPhotoClick() {//照片
                ProgressDialogUtil.dismiss(dialog);
                showDraftChoice(PublishMenuPresenter.this.context, 0);
            }

            @Override
            public void onCloseClick() { //关闭
                ProgressDialogUtil.dismiss(dialog);
            }

            @Override
            public void onLongImageClick() {//长图

            }
        });
    }

    /** 打开快信编辑器 */
    private void openKuaixinSelector(Context context) {
        // Packs the class identifiers into the publish bean and opens the media picker in image
        // mode 0 with at most 50 images; the bean travels as an extra for the editor.
        KuaixinPublishBean bean = KuaixinPublishBean.build(checkin.kindergartenid, checkin.checkinid,
                checkin.classid, checkin.kindergartenname, checkin.classname);
        Intent intent = new Intent(context, MediaSelectActivity.class)
                .putExtra("select_mode", 0)
                .putExtra("select_image_max", 50)
                .putExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN, bean);
        context.startActivity(intent);
    }

    /**
     * The intent built here is shared by both buttons of the draft dialog, so extras added in one
     * button stay on it.
     */
    private void showDraftChoice(Context context, final int type) {
        final Intent i = new Intent();
        i.putExtra("PUBLISH_TYPE", "TYPE_DONGTAI");
        i.putExtra("checkin", checkin);
        i.putExtra("INTENT_SELECT_PUBLISH", "INTENT_SELECT_PUBLISH");
        //查看是否有草稿
        final String draftType = type == 1 ? "video" : "image";
        final String draftJson = DraftUtil.getDraft(draftType);
        // When the parsed draft is null or has no data, no dialog appears and a fresh publish
        // starts.
        final PublishInClassDraftBean draft = JsonUtil.fromJson(draftJson, PublishInClassDraftBean.class);
        if (null != draft && draft.hasDraftData()) {
            DraftUtil.showDraftDialog(context, new View.OnClickListener() {
                @Override
                public void onClick(View v) {//去选择素材
                    // Choosing new material overwrites the stored draft with an empty string, so
                    // the draft is gone even if the user then backs out of the picker.
                    DraftUtil.saveDraft(draftType, "");
                    startPublishActivity(type, i, false);
                }
            }, new View.OnClickListener() {//编辑
                @Override
                public void onClick(View v) {
                    // The raw draft JSON is passed on so the next screen can restore it.
                    i.putExtra("draftJson", draftJson);
                    // For a video draft whose file is gone, the picker opens instead, with
                    // draftJson still attached to the intent.
                    if (type == 1 && !draft.existVideoFile()) {
                        //有视频草稿并且视频文件已不存在,进去选择素材
                        startPublishActivity(type, i, false);
                    } else {
                        startPublishActivity(type, i, true);
                    }
                }
            });
        } else {
            startPublishActivity(type, i, false);
        }

    }

    /**
     * isDraft sends types 0 and 1 to PublishInClassActivity, otherwise to MediaSelectActivity. For
     * example, type 1 with isDraft false opens the picker in mode 1 with at most one video. The
     * default branch, used by type 3, opens PublishInClassActivity whatever isDraft is.
     */
    private void startPublishActivity(int type, Intent intent, boolean isDraft) {
        Class clazz = PublishInClassActivity.class;

        final Context context = this.context;
        switch (type) {
            case 0: {
                // The picker extras are added even when a draft goes to the publishing screen.
                intent.setClass(context, isDraft ? clazz : MediaSelectActivity.class);
                intent.putExtra("select_mode", 0);
                intent.putExtra("select_image_max", 50);
            }
            break;
            case 1: {
                intent.setClass(context, isDraft ? clazz : MediaSelectActivity.class);
                intent.putExtra("INTENT_SELECT_VIDEO_ONLY", "INTENT_SELECT_VIDEO_ONLY");
                intent.putExtra("select_mode", 1);
                intent.putExtra("select_video_max", 1);
            }
            break;
            default:
                intent.setClass(context, clazz);
                break;
        }

        context.startActivity(intent);
    }

}
