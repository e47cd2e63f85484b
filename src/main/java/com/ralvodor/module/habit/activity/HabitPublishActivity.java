/*
 * Composes a habit check-in post made of text and optional images, with a toggle that also sends
 * the post to a community plate. Intent extras supply the check-in id, the baby and task names
 * used in the hint, the plate id, the community tag and an optional starting image. Picked images
 * are kept in selectedImages and mirrored in the grid adapter behind a leading null entry. Both
 * picker screens return under request code 888, which rebuilds the list and the grid. On commit, a
 * post without images is sent directly through HttpManager, while a post with images is handed to
 * PublishService and the screen closes at once.
 */
package com.ralvodor.module.habit.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.ralvodor.R;
import com.ralvodor.activity.FrameBaseActivity;
import com.ralvodor.adapter.MediaGridAdapter;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.ChatdetailPublish;
import com.ralvodor.bean.Image;
import com.ralvodor.event.EventBus;
import com.ralvodor.event.ReloadEvent;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.RequestParams;
import com.ralvodor.http.HttpManager;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.mediathum.MediaSelectImageActivity;
import com.ralvodor.mediathum.MediaPickerUtil;
import com.ralvodor.parseBean.RewardOpenAppParseBean;
import com.ralvodor.permission.PermissionManager;
import com.ralvodor.publish.PublishService;
import com.ralvodor.util.FastClickUtil;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ClipboardUtil;
import com.ralvodor.util.ToastUtil;
import com.ralvodor.util.EventTracker2;

import java.io.File;
import java.util.ArrayList;

/**
 * 发布动态
 */
public class HabitPublishActivity extends FrameBaseActivity {

    /**
     * Check-in id from the "checkinid" extra; it is sent as checkinid in the direct request and as
     * pCheckinid in the service payload.
     */
    private String checkinId;
    private String babyName;
    private String habitTaskName;
    private ViewBinder binding;
    private EditText editContent;
    private MediaGridAdapter mediaAdapter;
    private String plateId;
    private String communityTag;

    /**
     * Whether the post also goes to the community. It is true by default and flipped by the icon
     * or its label; when true, plateId and communityTag are added on either publish path.
     */
    private boolean selected = true;
    /**
     * Images that submit will publish. submit picks its upload path by whether this list is empty,
     * and onActivityResult replaces its whole content.
     */
    private ArrayList<Image> selectedImages = new ArrayList<>();

    @Override protected void loadLayout() {
        binding = ViewBinder.of(getLayoutInflater().inflate(R.layout.habit_publish_activity, null, false));
        setContentView(binding.getRootView());
    }

    @Override protected void findViewById() {
        // The icon's first image follows selected, and onClick redraws it with the same rule after
        // each toggle.
        binding.setVisible(R.id.navi_bar_leftbtn, true).setOnClickListener(R.id.navi_bar_leftbtn, this)
                .setText(R.id.btn_commit, (CharSequence) getString(R.string.publish))
                .setVisible(R.id.btn_commit, true).setOnClickListener(R.id.btn_commit, this)
                .setImageResource(R.id.img_icon, selected ? R.drawable.icon_publish_select : R.drawable.icon_publish_normal)
                .setOnClickListener(R.id.tv_habit, this).setOnClickListener(R.id.img_icon, this);
        editContent = (EditText) binding.getView(R.id.edit_content);
    }

    @Override protected void setListener() {

    }

    @Override protected void processBiz() {
        checkinId = getIntent().getStringExtra("checkinid");
        babyName = getIntent().getStringExtra("BABY_NAME");
        habitTaskName = getIntent().getStringExtra("HABIT_TASK_NAME");
        plateId = getIntent().getStringExtra("plate_id");
        communityTag = getIntent().getStringExtra("COMMUNITY");

        // The hint is filled with the baby and task names; submit sends the same formatted text
        // when the field is left empty.
        editContent.setHint(getString(R.string.habit_publish_hint, babyName, habitTaskName));

        GridView mediaGrid = (GridView) binding.getView(R.id.gv_media);
        mediaAdapter = new MediaGridAdapter(this, this, mediaGrid);
        // A null entry goes first, and onActivityResult rebuilds the adapter with the same leading
        // null in front of the images.
        mediaAdapter.add(null);
        // The picker's shared selection is reset, so that only the image passed in "image" is
        // seeded into it, and only when its file exists. openImagePreview later reads this shared
        // selection.
        MediaPickerUtil.clearSelection();
        String imagePath = getIntent().getStringExtra("image");
        // A missing or empty path, or a path whose file does not exist, leaves the post with no
        // images.
        if (!TextUtils.isEmpty(imagePath)) {
            File file = new File(imagePath);
            if (file.exists()) {
                Image image = new Image(imagePath);
                MediaPickerUtil.add(image);
                selectedImages.add(image);
                mediaAdapter.add(image);
            }
        }
        mediaGrid.setAdapter(mediaAdapter);
    }

    @Override public void refresh(Object... params) {

    }

    @Override public void onClick(View v) {
        // 禁掉快速点击事件
        if (FastClickUtil.isFastClick()) {
            return;
        }
        boolean permission = true;
        // The runtime storage check applies only from API 23; on older versions permission stays
        // true. It is worked out before the switch, though only the two media cases use it.
        if (Build.VERSION.SDK_INT >= 23) {
            permission =
                    PermissionManager.getInstance().hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        switch (v.getId()) {
            case R.id.navi_bar_leftbtn:
                finish();
                break;
            case R.id.btn_commit:
                submit();
                EventTracker2.getInstance();
                EventTracker2.trackEvent(this, getString(R.string.event_habit_share_send));
                break;
            case R.id.tv_habit:
            case R.id.img_icon:
                // Tapping either the icon or the text toggles the same flag.
                selected = !selected;
                binding.setImageResource(R.id.img_icon, selected ? R.drawable.icon_publish_select : R.drawable.icon_publish_normal);
                EventTracker2.getInstance();
                EventTracker2.trackEvent(this, getString(R.string.event_habit_share_community));
                break;
            case R.id.rel_item:
                openMediaSelector(permission);
                break;
            case R.id.rel_item1:
                // The clicked grid cell's tag must hold an Integer position, which is unboxed here
                // and passed to the preview.
                int position = (int) v.getTag();
                openImagePreview(permission, position);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        ClipboardUtil.hideSoftInput(this, editContent);
        String content = editContent.getText().toString();
        // The editor event is counted only when text was typed and that text differs from the raw
        // hint resource string.
        if (!TextUtils.isEmpty(content) && !content.equals(getString(R.string.habit_publish_hint))) {
            EventTracker2.getInstance();
            EventTracker2.trackEvent(this, getString(R.string.event_habit_share_editor));
        }
        super.onDestroy();
    }

    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The selector and the preview both start with 888, so either result replaces the
            // selection the same way; resultCode is not checked.
            case 888:
                if (data != null) {
                    ArrayList<Image> images =
                            (ArrayList<Image>) data.getSerializableExtra("selectImages");
                    // A null intent or a missing list leaves the current images and grid as they
                    // were.
                    if (images != null) {
                        selectedImages.clear();
                        selectedImages.addAll(images);
                        // Change notices are held while the grid is cleared and refilled, so the
                        // view refreshes once through notifyDataSetChanged instead of after each
                        // step.
                        mediaAdapter.setNotifyOnChange(false);
                        mediaAdapter.clear();
                        mediaAdapter.add(null);
                        mediaAdapter.addAll(images);
                        mediaAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    private void submit() {
        // Commit is disabled for 3000 ms to absorb repeat taps; the delayed task posted on the
        // text field turns it back on.
        binding.setEnabled(R.id.btn_commit, false);
        editContent.postDelayed(new Runnable() {
            @Override public void run() {
                binding.setEnabled(R.id.btn_commit, true);
            }
        }, 3000);

        String pContent = editContent.getText().toString();
        // An empty field is replaced by the formatted hint, so content is never sent empty.
        if (TextUtils.isEmpty(pContent)) {
            pContent = getString(R.string.habit_publish_hint, babyName, habitTaskName);
        }

        // With no images the post goes straight to the server. On success it shows a toast, posts
        // ReloadEvent so listeners reload, and closes the screen.
        if (selectedImages.isEmpty()) {
            RequestParams params = new RequestParams();
            params.put("timecamp", System.currentTimeMillis() + "");
            params.put("style", "1");
            params.put("type", "1");
            params.put("content", pContent);
            params.put("checkinid", checkinId);
            if (selected) {// 帖子投到社区
                params.put("plateid", plateId);
                params.put("tag", communityTag);
            }
            HttpManager.getInstance().request(R.string.parent_timeline_add, params, new HttpCallback2() {
                @Override
                public void onSuccess(int statusCode, String response) {
                    RewardOpenAppParseBean result = JsonUtil.fromJson(response, RewardOpenAppParseBean.class);
                    ToastUtil.show(getApplicationContext(), R.string.publish_success);
                    EventBus.post(new ReloadEvent());
                    finish();
                }
            });
            return;
        }

        // With images the upload is left to PublishService, which receives every field in one
        // ChatdetailPublish extra; pTempTimeid is the current time in milliseconds.
        ChatdetailPublish chatdetailPublish = new ChatdetailPublish();
        chatdetailPublish.images = selectedImages;
        chatdetailPublish.publishtype = "1";
        chatdetailPublish.pContent = pContent;
        chatdetailPublish.pCheckinid = checkinId;
        chatdetailPublish.pTempTimeid = System.currentTimeMillis();
        if (selected) {
            chatdetailPublish.plate_id = plateId;
            chatdetailPublish.community_tag = communityTag;
        }
        Intent intent = new Intent(this, PublishService.class);
        intent.putExtra("chatdetailPublish", chatdetailPublish);
        startService(intent);
        // The screen closes right after the service is started, without waiting for the upload.
        finish();
    }

    private void openMediaSelector(boolean permission) {
        if (!permission) {
            Toast.makeText(this, "您没有允许该应用使用读取存储卡的权限", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent();
        intent.setClass(this, MediaSelectActivity.class);
        // The selector allows up to 50 images in mode 0; its result comes back to onActivityResult
        // under 888.
        intent.putExtra("select_image_max", 50);
        intent.putExtra("select_mode", 0);
        startActivityForResult(intent, 888);
    }

    private void openImagePreview(boolean permission, int position) {
        if (!permission) {
            Toast.makeText(this, "您没有允许该应用使用读取存储卡的权限", Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, MediaSelectImageActivity.class);
        // The preview gets the shared picker selection rather than selectedImages, along with the
        // tapped position and preview mode 1.
        intent.putExtra("selectImages", MediaPickerUtil.getSelectedImages());
        intent.putExtra("position", position);
        intent.putExtra("SELECT_IMAGES_PRIVEW_MODE", 1);
        startActivityForResult(intent, 888);
    }
}
