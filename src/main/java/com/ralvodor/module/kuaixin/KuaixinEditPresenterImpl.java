/*
 * Holds the draft in two fields, content and images. Every change to either is pushed to the view
 * at once through setContent or setImages. The text and the pictures are edited in other
 * activities started for result, whose answers return through onActivityResult, so the hosting
 * activity must forward that call here. send is guarded by the sending flag. It uploads the files
 * through uploadNext, each upload starting from the previous one's callback, and then post sends
 * the request. Every failure path ends in failed, which clears the flag and the dialog.
 */
package com.ralvodor.module.kuaixin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.bean.Image;
import com.ralvodor.bean.KuaixinPublishBean;
import com.ralvodor.event.CloseEditEvent;
import com.ralvodor.event.EventBus;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.ImageUploader;
import com.ralvodor.http.RequestParams;
import com.ralvodor.mediathum.MediaPickerUtil;
import com.ralvodor.mediathum.MediaSelectActivity;
import com.ralvodor.parseBean.base.BaseBean;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.upload.general.UploadBean;
import com.ralvodor.upload.general.UploadManager;
import com.ralvodor.util.JsonUtil;
import com.ralvodor.util.ProgressDialogUtil;
import com.ralvodor.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the message being written (text, pictures or a video) for the class of the
 * KuaixinPublishBean the screen was opened with, and sends it: the files are uploaded one by one,
 * then the message is posted with their addresses.
 */
public class KuaixinEditPresenterImpl implements KuaixinEditContract.KuaixinEditPresenter {

    /**
     * Request codes that onActivityResult uses to tell the text editor's answer from the picker's.
     */
    static final int REQUEST_CONTENT = 701;
    static final int REQUEST_IMAGES = 702;
    /**
     * Passed to the media picker as its maximum selection.
     */
    private static final int MAX_IMAGES = 50;

    private final KuaixinEditContract.KuaixinEditView view;
    private final Context context;
    private final KuaixinPublishBean publishBean;
    private final ArrayList<Image> images = new ArrayList<>();
    private String content = "";
    private boolean sending;

    public KuaixinEditPresenterImpl(KuaixinEditContract.KuaixinEditView view, Intent intent) {
        this.view = view;
        this.context = view.getContext();
        Object bean = intent.getSerializableExtra(KuaixinEditActivity.EXTRA_PUBLISHBEAN);
        // A missing or wrongly typed extra leaves publishBean null. The editor still opens, but
        // send then refuses with kuaixin_no_class.
        this.publishBean = bean instanceof KuaixinPublishBean ? (KuaixinPublishBean) bean : null;
        // Pictures already chosen before the editor opened arrive under "selectImages" and start
        // the draft.
        ArrayList<Image> picked = MediaPickerUtil.readImages(intent, "selectImages");
        if (picked != null) {
            images.addAll(picked);
        }
        if (publishBean != null) {
            view.setTitle(publishBean.classname);
        }
        view.setContent(content);
        view.setImages(images);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 999 with a data intent is handled; every other result leaves the draft
        // untouched.
        if (resultCode != 999 || data == null) {
            return;
        }
        if (requestCode == REQUEST_CONTENT) {
            // getStringExtra may return null here. send's TextUtils.isEmpty check and post's null
            // check both allow for that.
            content = data.getStringExtra("content");
            view.setContent(content);
        } else if (requestCode == REQUEST_IMAGES) {
            ArrayList<Image> picked = MediaPickerUtil.readImages(data, "selectImages");
            if (picked != null) {
                // The picker returns its whole selection, so the list is replaced rather than
                // appended to.
                images.clear();
                images.addAll(picked);
                view.setImages(images);
            }
        }
    }

    @Override
    public void addImages(List<Image> list) {
        if (list == null) {
            return;
        }
        for (Image image : list) {
            // contains relies on Image.equals, so images already in the draft, and repeats within
            // list, are added only once.
            if (image != null && !images.contains(image)) {
                images.add(image);
            }
        }
        view.setImages(images);
    }

    @Override
    public void removeImage(int position) {
        if (position >= 0 && position < images.size()) {
            // The removed image is also passed to MediaPickerUtil.remove, so the picker's shared
            // selection follows the draft.
            MediaPickerUtil.remove(images.remove(position));
            view.setImages(images);
        }
    }

    @Override
    public void editContent() {
        Intent intent = new Intent(context, KuaixinEditContentActivity.class);
        intent.putExtra("content", content);
        ((Activity) context).startActivityForResult(intent, REQUEST_CONTENT);
    }

    @Override
    public void pickImages() {
        // The picker is seeded with the current draft so it opens with those images already
        // selected.
        MediaPickerUtil.setSelectedImages(images);
        Intent intent = new Intent(context, MediaSelectActivity.class);
        intent.putExtra("select_mode", 0);
        intent.putExtra("select_image_max", MAX_IMAGES);
        ((Activity) context).startActivityForResult(intent, REQUEST_IMAGES);
    }

    @Override
    public void send() {
        if (sending) {
            return;
        }
        // Either some text or at least one picture is enough. A draft with both empty is refused
        // before anything is uploaded.
        if (TextUtils.isEmpty(content) && images.isEmpty()) {
            ToastUtil.show(context, R.string.kuaixin_empty);
            return;
        }
        if (publishBean == null) {
            ToastUtil.show(context, R.string.kuaixin_no_class);
            return;
        }
        // Set before the first upload, so further taps on send or back are ignored until the
        // server answers or a step fails.
        sending = true;
        ProgressDialogUtil.show(context, context.getString(R.string.kuaixin_sending));
        uploadNext(0, new ArrayList<String>());
    }

    /** Uploads the files one after another, then posts the message. */
    private void uploadNext(final int index, final ArrayList<String> urls) {
        // The recursion ends past the last index. With no images, index 0 is already past the end,
        // so the message is posted at once with an empty url list.
        if (index >= images.size()) {
            post(urls);
            return;
        }
        final Image image = images.get(index);
        UploadManager.getInstance().upload(new UploadBean(image.path, image.isVideo), null,
                new ImageUploader.UploadListener() {
                    @Override
                    public void onSuccess(UploadImageParseBean data) {
                        // A success that carries no address adds nothing to urls, and the next
                        // file is uploaded anyway.
                        if (data != null && !TextUtils.isEmpty(data.imageurl)) {
                            urls.add(data.imageurl);
                        }
                        uploadNext(index + 1, urls);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // One failed upload ends the whole send: the remaining files are not tried
                        // and nothing is posted.
                        failed();
                    }
                });
    }

    private void post(List<String> urls) {
        StringBuilder sizes = new StringBuilder();
        boolean video = false;
        // Builds one widthxheight entry per file in draft order. For example, pictures of 800 by
        // 600 and 600 by 800 give "800x600,600x800".
        for (Image image : images) {
            if (image.isVideo) {
                video = true;
                image.checkVideoWidth();
            } else {
                image.checkImageWidth();
            }
            if (sizes.length() > 0) {
                sizes.append(',');
            }
            sizes.append(image.width).append('x').append(image.height);
        }
        RequestParams params = new RequestParams();
        params.put("kindergartenid", publishBean.kindergartenid);
        params.put("classid", publishBean.classid);
        params.put("checkinid", publishBean.checkinid);
        params.put("groupid", publishBean.groupId == null ? "" : publishBean.groupId);
        params.put("content", content == null ? "" : content);
        // If any file is a video, all addresses go under "video"; otherwise they go under "pics",
        // joined by commas.
        params.put(video ? "video" : "pics", TextUtils.join(",", urls));
        params.put("size", sizes.toString());
        HttpManager.getInstance().request(R.string.parent_kuaixin_add, params, new HttpCallback2() {
            @Override
            public void onSuccess(int id, String response) {
                // The flag and the dialog are cleared on every answer, successful or not, so the
                // user can try again.
                sending = false;
                ProgressDialogUtil.dismiss();
                BaseBean result = JsonUtil.fromJson(response, BaseBean.class);
                if (result != null && result.isSuccess()) {
                    ToastUtil.show(context, R.string.send_success);
                    // On success the shared picker selection is cleared and a CloseEditEvent is
                    // posted; closing the screen is left to whoever receives that event.
                    MediaPickerUtil.clearSelection();
                    EventBus.post(new CloseEditEvent());
                } else {
                    // Shows the server's errmsg when there is one, otherwise the generic
                    // connection message.
                    ToastUtil.show(context, result != null && !TextUtils.isEmpty(result.errmsg)
                            ? result.errmsg : context.getString(R.string.connect_failuer_toast));
                }
            }

            @Override
            public void onFailure(int id, Throwable error) {
                failed();
            }
        });
    }

    /**
     * Shared end of both upload failures and request failures.
     */
    private void failed() {
        sending = false;
        ProgressDialogUtil.dismiss();
        ToastUtil.show(context, R.string.connect_failuer_toast);
    }

    /** Leaving drops the draft; the picker selection is cleared with it. */
    @Override
    public void onBackPressed() {
        // Back is ignored while a send is running, so the screen stays open until that send
        // finishes.
        if (sending) {
            return;
        }
        MediaPickerUtil.clearSelection();
        ((Activity) context).finish();
    }
}
