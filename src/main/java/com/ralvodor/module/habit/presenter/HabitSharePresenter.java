/*
 * Turns the habit card and a user photo card into image files and hands them to in-app publishing
 * or to WeChat, WeChat Moments and Weibo sharing. A photo comes from the camera (request 888) into
 * imagePhotoPath and goes to a 1:1 crop (request 1005). The cropped result becomes shareBitmap
 * before the photo dialog is shown. Every share action goes through prepareShareImage, which
 * renders a ScrollView to a bitmap, saves it to a fixed path and then runs the follow-up. A
 * Boolean tag under R.id.habit_close on that view marks the image as saved, so later shares reuse
 * the file. activity and pageName are inherited from BasePresenter.
 */
package com.ralvodor.module.habit.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.ralvodor.R;
import com.ralvodor.bean.HabitInfoDetailBean;
import com.ralvodor.helper.ImageFileUtil;
import com.ralvodor.module.habit.activity.HabitPublishActivity;
import com.ralvodor.module.setting.presenter.BasePresenter;
import com.ralvodor.util.BitmapUtil;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ShareUtil;
import com.ralvodor.util.StorageUtil;
import com.ralvodor.util.UrlUtil;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;

public class HabitSharePresenter extends BasePresenter implements HabitView {

    /**
     * imagePhotoPath is reused for every camera shot; sharePath holds the card image and
     * sharePhotoPath the photo card image.
     */
    private String imagePhotoPath, sharePath, sharePhotoPath;
    private com.ralvodor.module.habit.view.HabitShareView view;
    private String checkinId, habitName,
            communityTags, babyName, plateId;
    /**
     * Cropped photo decoded in onActivityResult; null until a crop returns, or when decoding
     * fails.
     */
    private Bitmap shareBitmap;
    private String imagePath;
    /**
     * Created on first use and then reused; dismissShareDialog only hides it.
     */
    private com.ralvodor.module.habit.view.ShareMenuDialog shareDialog;


    public HabitSharePresenter(Context context, com.ralvodor.module.habit.view.HabitShareView view) {
        super(context);
        this.view = view;
        imagePhotoPath = StorageUtil.getDir("habitPic") + "/imagephoto.png";
        // The suffix is the construction time in whole seconds, e.g. 1234567 ms gives
        // share1234.png; the two paths read the clock separately and can differ by one second.
        sharePath = StorageUtil.getDir("habitPic") + "/share" + System.currentTimeMillis() / 1000 + ".png";
        sharePhotoPath = StorageUtil.getDir("habitPic") + "/sharephoto" + System.currentTimeMillis() / 1000 + ".png";
    }

    public String getBabyName() {
        return babyName;
    }


    /**
     * A null infoBean updates only the check-in id and baby name, keeping earlier habit values.
     */
    public void setHabitInfo(HabitInfoDetailBean.InfoBean infoBean, String checkinid, String babyName) {
        this.checkinId = checkinid;
        this.babyName = babyName;
        if (infoBean != null) {
            this.habitName = infoBean.name;
            this.communityTags = infoBean.community_tags;
            this.plateId = infoBean.plate_id;
        }
    }

    @Override
    public Bitmap getShareBitmap() {
        return shareBitmap;
    }


    @Override
    public void shareCard() {
        EventTracker2.getInstance();
        EventTracker2.trackEvent(pageName, getStringRes(R.string.event_card_share));
        // The card image is saved to sharePath before the menu opens, or the menu opens at once if
        // the image is already saved.
        prepareShareImage(view.getQrShareView(), sharePath, new Runnable() {
            @Override
            public void run() {
                showShareDialog(activity, sharePath);
            }
        });

    }


    private void showShareDialog(final Context context, final String path) {
        // The listener is attached only when the dialog is first built, so it keeps the context
        // and path of that first call; shareCard always passes sharePath, so they match.
        if (shareDialog == null) {
            shareDialog = new com.ralvodor.module.habit.view.ShareMenuDialog(context);
            shareDialog.setItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Menu positions: 0 publishes in-app, 1 shares to WeChat, 2 to WeChat Moments
                    // and 3 to Weibo; any other position only closes the menu.
                    switch (position) {
                        case 0:
                            publishHabit(path);
                            EventTracker2.getInstance();
                            EventTracker2.trackEvent(context, getStringRes(R.string.event_habit_share_card_beiliao));
                            break;
                        case 1:
                            // 分享微信
                            ShareUtil.shareToWeixin(activity, "", "", path, "");
                            EventTracker2.getInstance();
                            EventTracker2.trackEvent(context, getStringRes(R.string.event_habit_share_card_wechat));
                            break;
                        case 2:
                            // 分享朋友圈
                            ShareUtil.shareToWeixinCircle(activity, "", "", path, "");
                            EventTracker2.getInstance();
                            EventTracker2.trackEvent(context, getStringRes(R.string.event_habit_share_card_friends));
                            break;
                        case 3:
                            // 微博
                            ShareUtil.shareToWeibo(activity, "", "", path, "");
                            EventTracker2.getInstance();
                            EventTracker2.trackEvent(context, getStringRes(R.string.event_habit_share_card_weibo));
                            break;
                        default:
                            break;
                    }
                    // Runs after every choice, including unknown positions.
                    dismissShareDialog();
                }
            });
        }

        shareDialog.show();
    }


    private void dismissShareDialog() {
        try {
            // hide keeps the instance for the next show; errors are logged, not thrown.
            shareDialog.hide();
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    @Override
    public void takePhoto() {
        // The camera writes its full image to imagePhotoPath, overwriting the previous shot; 888
        // links the result back to onActivityResult.
        Uri cameraUri = Uri.fromFile(new File(imagePhotoPath));
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        activity.startActivityForResult(it, 888);
        EventTracker2.getInstance();
        EventTracker2.trackEvent(pageName, getStringRes(R.string.event_card_camera));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug(String.format("%s,%s,%s", requestCode, resultCode, data));
        // The camera result is used only with RESULT_OK, while a 1005 crop result is handled
        // whatever its result code and ends quietly when it carries no data.
        if (requestCode == 888 && resultCode == Activity.RESULT_OK) {
            cropImage(imagePhotoPath, 400, 400, 1005);
        } else if (requestCode == 1005) {
            // 裁剪返回的图片
            if (data == null || data.getData() == null) {
                return;
            }

            imagePath = data.getData().getPath();
            shareBitmap = BitmapFactory.decodeFile(imagePath);
            // Setting the flag to false makes the next photo share capture the view again instead
            // of reusing the old file.
            view.getQrSharePhotoView().setTag(R.id.habit_close, false); // 新照片要重新生成分享图
            view.showSharePhotoDialog();

        }
    }

    /**
     * The photo is compressed first, and the original path is used when compression returns an
     * empty path; the crop is fixed at 1:1 and scaled to x by y, which is 400 by 400 when called
     * from onActivityResult.
     */
    public void cropImage(String pathOfCamera, int x, int y, int requestCode) {
        String cropPath = BitmapUtil.compressImage(pathOfCamera, -1);
        final Uri uri = TextUtils.isEmpty(cropPath) ? UrlUtil.toUri(pathOfCamera) : UrlUtil
                .toUri(cropPath);
        final Intent i = new Intent(activity, CropImage.class);
        i.setData(uri);
        i.putExtra("scale", true);
        i.putExtra("aspectX", 1);
        i.putExtra("aspectY", 1);
        i.putExtra("outputX", x);
        i.putExtra("outputY", y);
        activity.startActivityForResult(i, requestCode);

    }

    /**
     * 将ScrollView保存为图像
     */
    private void prepareShareImage(final ScrollView qrView, final String path, final Runnable task) {
        Object tag = qrView.getTag(R.id.habit_close);
        // Only a Boolean true tag counts as saved; a null or other tag forces a new capture.
        final boolean saveFlag = tag != null && tag instanceof Boolean && ((Boolean) tag).booleanValue();
        LogUtil.debug("prepareShareImage, saveFlag=" + saveFlag);
        if (saveFlag) {
            if (null != task) {
                task.run();
            }
        } else {
            LogUtil.debug("prepareShareImage, saveFlag=" + saveFlag);
            // 将ScrollView中的所有view条目绘制到一个Bitmap上
            new AsyncTask() {

                private Bitmap captured;

                @Override
                protected void onPreExecute() {
                    // onPreExecute runs on the main thread, so the view is drawn there and only
                    // the file write happens in doInBackground.
                    captured = ImageFileUtil.capture(qrView);
                }

                @Override
                protected Object doInBackground(Object... params) {
                    return saveImage(params);
                }

                @Override
                protected void onPostExecute(Object o) {
                    onSaved((Boolean) o);
                }

                protected Boolean saveImage(Object... params) {
                    Bitmap shareBitmap = captured;

                    File file = ImageFileUtil.saveBitmap(path, shareBitmap, true);
                    // Success means the save call returned a file that exists on disk.
                    return file != null && file.exists();
                }

                protected void onSaved(Boolean result) {
                    // The follow-up runs only after a successful save and a media scan request; a
                    // failed save stores false, so the next tap captures and saves again.
                    if (result) {
                        StorageUtil.scanFile(path, pageName);
                        if (null != task) {
                            task.run();
                        }
                    }
                    qrView.setTag(R.id.habit_close, result);
                }
            }.execute();
        }
    }

    @Override
    public void shareToRecord() {
        EventTracker2.getInstance();
        EventTracker2.trackEvent(pageName, getStringRes(R.string.event_habit_share_beiliao));
        // shareToRecord, shareWechat, shareFriends and shareWeibo all save the photo card to
        // sharePhotoPath before acting, so they share one saved file until a new crop resets the
        // flag.
        prepareShareImage(view.getQrSharePhotoView(), sharePhotoPath,
                new Runnable() {
                    @Override
                    public void run() {
                        publishHabit(sharePhotoPath);
                    }
                });

    }


    private void publishHabit(String imgPath) {
        // The publish screen gets the image path plus the habit fields stored by setHabitInfo,
        // which stay null if it never ran.
        activity.startActivity(new Intent(activity, HabitPublishActivity.class)
                .putExtra("checkinid", checkinId)
                .putExtra("BABY_NAME", babyName)
                .putExtra("HABIT_TASK_NAME", habitName)
                .putExtra("COMMUNITY", communityTags)
                .putExtra("plate_id", plateId)
                .putExtra("image", imgPath)
        );
    }

    @Override
    public void shareWechat() {
        EventTracker2.getInstance();
        EventTracker2.trackEvent(pageName,
                getStringRes(R.string.event_habit_share_wechat));
        prepareShareImage(view.getQrSharePhotoView(), sharePhotoPath,
                new Runnable() {
                    @Override
                    public void run() {
                        ShareUtil.shareToWeixin(activity, "", "", sharePhotoPath, "");
                    }
                });
    }

    @Override
    public void shareFriends() {
        EventTracker2.getInstance();
        EventTracker2.trackEvent(pageName,
                getStringRes(R.string.event_habit_share_friends));
        prepareShareImage(view.getQrSharePhotoView(), sharePhotoPath,
                new Runnable() {
                    @Override
                    public void run() {
                        ShareUtil.shareToWeixinCircle(activity, "", "", sharePhotoPath, "");
                    }
                });
    }

    @Override
    public void shareWeibo() {
        EventTracker2.getInstance();
        EventTracker2.trackEvent(pageName,
                getStringRes(R.string.event_habit_share_weibo));
        prepareShareImage(view.getQrSharePhotoView(), sharePhotoPath,
                new Runnable() {
                    @Override
                    public void run() {
                        ShareUtil.shareToWeibo(activity, "", "", sharePhotoPath, "");
                    }
                });
    }


}
