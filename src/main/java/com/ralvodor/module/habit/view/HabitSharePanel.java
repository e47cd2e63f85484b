/*
 * Builds and shows the share screens for a habit check-in: a card dialog, a photo-share dialog,
 * and two QR share layouts found inside a layout inflated once in the constructor. The constructor
 * creates a HabitSharePresenter with this panel as its view, and setData must run before anything
 * is shown. setData fills the shared fields (names, day, image URL, medal flag, theme colour),
 * hands the habit info to the presenter and builds both QR layouts. Each dialog is built on first
 * use and only re-shown afterwards. Button clicks and activity results are passed on to the
 * presenter.
 */
package com.ralvodor.module.habit.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ralvodor.R;
import com.ralvodor.base.ViewBinder;
import com.ralvodor.bean.HabitInfoDetailBean;
import com.ralvodor.module.habit.presenter.HabitSharePresenter;
import com.ralvodor.util.DensityUtil;
import com.ralvodor.util.DialogUtil;
import com.ralvodor.util.EventTracker2;
import com.ralvodor.util.LogUtil;
import com.ralvodor.util.ParseUtil;
import com.imageloader.ImageLoader;

/**
 * 描述：习惯详情界面上的分享窗口.
 */
public class HabitSharePanel implements View.OnClickListener, HabitShareView {

    private final Context context;

    /**
     * Holds both QR share layouts; it is inflated in the constructor, so getQrShareView and
     * getQrSharePhotoView can look them up at any time.
     */
    private RelativeLayout rootLayout;

    /**
     * Both QR layouts are looked up and filled on first access only, so their content text,
     * colours and image come from the first setData that had info.
     */
    private ScrollView qrShareView;
    private ScrollView qrSharePhotoView;
    /**
     * Created by the first showShareDialog and reused on later calls.
     */
    private Dialog shareDialog;
    /**
     * Kept so that each showSharePhotoDialog call can put the presenter's current share bitmap
     * into the reused dialog.
     */
    private View sharePhotoView;
    private Dialog sharePhotoDialog;
    private HabitInfoDetailBean habitInfo;

    /**
     * Check-in day number, formatted into R.string.habit_day on every dialog and QR layout.
     */
    private int day;

    private String babyName;
    private String kindergartenName;
    private String className;
    private String infoName;

    /**
     * The medal image URL when a medal was earned, otherwise the habit's share picture.
     */
    private String imageUrl;

    /**
     * Starts at the constructor's default and is replaced by the result of ParseUtil.parseColor,
     * which receives the current value together with info.color.
     */
    private int themeColor;

    private String shareText;
    /**
     * True only when setData got getbadge and the bean has a medal with a non-empty URL. It
     * selects the completed text, the medal image and the shadow view.
     */
    private boolean hasMedal;

    private HabitSharePresenter presenter;
    private Bitmap belowBitmap;

    public HabitSharePanel(Context context) {
        this.context = context;
        rootLayout = (RelativeLayout) View.inflate(context, R.layout.habit_animation_activity, null);
        presenter = new HabitSharePresenter(context, this);

        // Default theme colour, set before setData so the colour is defined even when info is
        // missing.
        themeColor = 0xff88dd7d;
        belowBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.habit_below);
    }

    /**
     * 获取详情数据之后，新建出表示分享界面。
     *
     * @param habitInfoBean 习惯的详情信息。
     * @param baoId         宝宝id。
     * @param day           习惯打卡的第X天。
     * @param getbadge      打卡结果。
     */
    public void setData(HabitInfoDetailBean habitInfoBean, String baoId, int day, boolean getbadge) {
        // The bean is stored even when it is null, but in that case no other field changes.
        this.habitInfo = habitInfoBean;
        if (habitInfoBean != null) {
            this.kindergartenName = habitInfoBean.kindergartenname;
            this.className = habitInfoBean.classname;
            this.babyName = habitInfoBean.babyname;
            this.day = day;

            HabitInfoDetailBean.InfoBean info = habitInfoBean.info;
            // Without info, the presenter is not given habit data and the QR layouts are not
            // built.
            if (info != null) {
                infoName = info.name;
                // Example: getbadge true with a medal URL shows the medal and sets hasMedal. If
                // getbadge is false, or the URL is empty, the habit's share_pic is used instead.
                if (getbadge && habitInfoBean.medal != null && !TextUtils.isEmpty(habitInfoBean.medal.url)) {
                    imageUrl = habitInfoBean.medal.url;
                    hasMedal = true;
                } else {
                    imageUrl = info.share_pic;
                    hasMedal = false;
                }

                shareText = info.share_text;
                themeColor = ParseUtil.parseColor(info.color, themeColor);
                presenter.setHabitInfo(info, baoId, babyName);
                // Built now so that both QR layouts already hold this habit's text and images
                // before any share action asks for them.
                getQrShareView();
                getQrSharePhotoView();
            }
        }
    }

    private Drawable makeBottomRoundedDrawable(int color) {
        GradientDrawable drawable = new GradientDrawable();
        final float radius = DensityUtil.dip2px(context, 8f);
        // GradientDrawable reads corner radii as x/y pairs for top-left, top-right, bottom-right
        // and bottom-left, so only the two bottom corners get the 8dp radius.
        drawable.setCornerRadii(new float[]{
                0, 0,
                0, 0,
                radius, radius,
                radius, radius
        });
        drawable.setColor(color);
        return drawable;
    }

    private Drawable makeTopRoundedDrawable(int color, Bitmap bitmap) {
        GradientDrawable drawable = new GradientDrawable();
        final float radius = DensityUtil.dip2px(context, 8f);
        // Same pair order as above, so here only the two top corners are rounded.
        drawable.setCornerRadii(new float[]{
                radius, radius,
                radius, radius,
                0, 0,
                0, 0
        });
        drawable.setColor(color);
        return drawable;
    }

    @Override
    public void showShareDialog() {
        int color = themeColor;
        Bitmap bitmap = belowBitmap;
        // The first call builds the card dialog from the current fields. Later calls only call
        // show(), so changes made by a later setData do not reach it.
        if (shareDialog == null) {
            ViewBinder viewBinder = ViewBinder.of(View.inflate(context, R.layout.habit_share_dialog, null))
                    .setText(R.id.tv_habit, context.getString(R.string.habit_day, day))
                    .setText(R.id.tv_habit_content, buildShareContent())
                    .setBackground(R.id.rel_top, makeTopRoundedDrawable(color, bitmap))
                    .setBackground(R.id.rel_bottom, makeBottomRoundedDrawable(-1))
                    .setOnClickListener(R.id.tv_habit_share_photo, this)
                    .setOnClickListener(R.id.tv_habit_share_now, this)
                    .setVisible(R.id.img_habit_shadow, hasMedal);
            ImageView image = (ImageView) viewBinder.getView(R.id.image);
            ImageLoader.displayImage(context, 0, 0, imageUrl, image);
            shareDialog = DialogUtil.showCustomDialog(context, viewBinder.getRootView());
        } else {
            shareDialog.show();
        }
    }

    @Override
    public void showSharePhotoDialog() {
        int color = themeColor;
        Bitmap bitmap = belowBitmap;
        if (sharePhotoDialog == null) {
            // The image is a square, the screen width minus 40dp. Example: if dip2px gives 120 on
            // a 1080px-wide screen, the image is 960 by 960.
            int viewSize = DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 40f);
            ViewBinder viewBinder = ViewBinder.of(View.inflate(context, R.layout.habit_share_photo_dialog, null))
                    .setText(R.id.tv_habit, context.getString(R.string.habit_day, day))
                    .setText(R.id.tv_habit_content, buildShareContent())
                    .setBackground(R.id.rel_bottom, makeBottomRoundedDrawable(0xfff2f2f2))
                    .setSize(R.id.image, viewSize, viewSize)
                    .setOnClickListener(R.id.share_baliao, this)
                    .setOnClickListener(R.id.share_wx, this)
                    .setOnClickListener(R.id.share_wx_circle, this)
                    .setOnClickListener(R.id.share_sina, this);
            ImageView image = (ImageView) viewBinder.getView(R.id.habit_follower);
            // Without a medal, a bundled follower drawable stands in for the network image.
            if (hasMedal) {
                ImageLoader.displayImage(context, 0, 0, imageUrl, image);
            } else {
                image.setImageResource(R.drawable.habit_share_follower);
            }

            sharePhotoView = viewBinder.getRootView();
            sharePhotoDialog = DialogUtil.showCustomDialog(context, sharePhotoView);
        } else {
            sharePhotoDialog.show();
        }
        // This runs on both the first and later calls, so every opening shows whatever bitmap the
        // presenter holds at that moment.
        ViewBinder.of(sharePhotoView)
                .setImageBitmap(R.id.image, presenter.getShareBitmap());
        // Opening the photo dialog closes the card dialog, which logs a close event.
        hideShareDialog();
    }

    public void hideShareDialog() {

        // The close event is tracked before hiding, so it is logged even if hiding fails.
        EventTracker2.init();
        EventTracker2.trackEvent(context, context.getString(R.string.event_card_close));
        // If the card dialog was never shown, shareDialog is null; the exception is caught and
        // logged instead of being thrown.
        try {
            shareDialog.hide();
        } catch (Exception e) {
            LogUtil.error(e);
        }
    }

    @Override
    public ScrollView getQrShareView() {
        if (qrShareView == null) {
            qrShareView = (ScrollView) rootLayout.findViewById(R.id.rel_share_qrcode);
            ImageView image = (ImageView) ViewBinder.of(qrShareView)
                    .setText(R.id.tv_habit_content, buildShareContent())
                    .setBackgroundColor(R.id.rel_top, themeColor)
                    .setBackgroundColor(R.id.rel_bottom, -1)
                    .setVisible(R.id.img_habit_shadow, hasMedal)
                    .getView(R.id.image);
            ImageLoader.displayImage(context, 0, 0, imageUrl, image);
        }
        // The day text is updated on every call, even though the rest of the layout is filled only
        // once.
        ViewBinder.of(qrShareView).setText(R.id.tv_habit, context.getString(R.string.habit_day, day));
        return qrShareView;
    }

    private String buildShareContent() {
        if (hasMedal) {
            // Both strings take the baby name and the habit name; the completed string is used
            // only when a medal was earned.
            return context.getString(R.string.habit_with_content_complete, babyName, infoName);
        } else {
            return context.getString(R.string.habit_with_content, babyName, infoName);
        }
    }

    @Override
    public ScrollView getQrSharePhotoView() {
        if (qrSharePhotoView == null) {
            qrSharePhotoView = (ScrollView) rootLayout.findViewById(R.id.rel_share_qrcode_photo);
            // Unlike the photo dialog, this layout's image spans the full screen width with no
            // margin.
            int viewSize = DensityUtil.getScreenWidth(context);
            ViewBinder viewBinder = ViewBinder.of(qrSharePhotoView)
                    .setText(R.id.tv_habit_content, buildShareContent())
                    .setSize(R.id.image, viewSize, viewSize)
                    .setBackgroundColor(R.id.rel_bottom, 0xfff2f2f2);
            ImageView image = (ImageView) viewBinder.getView(R.id.habit_follower);
            if (hasMedal) {
                ImageLoader.displayImage(context, 0, 0, imageUrl, image);
            } else {
                image.setImageResource(R.drawable.habit_share_follower);
            }

            // Takes the binder's root view again, which is the same ScrollView the binder was
            // created from.
            qrSharePhotoView = (ScrollView) viewBinder.getRootView();
        }
        // The share bitmap and day text are refreshed on every call, not only when the layout is
        // first built.
        ViewBinder.of(qrSharePhotoView)
                .setImageBitmap(R.id.image, presenter.getShareBitmap())
                .setText(R.id.tv_habit, context.getString(R.string.habit_day, day));
        return qrSharePhotoView;
    }

    @Override
    public void onClick(View view) {
        // Each clickable view in the two dialogs maps to one presenter action. Any other id is
        // ignored.
        switch (view.getId()) {
            case R.id.tv_habit_share_photo://拍照分享
                presenter.takePhoto();
                break;
            case R.id.tv_habit_share_now://立即分享
                presenter.shareCard();
                break;
            case R.id.share_baliao:
                presenter.shareToRecord();
                break;
            case R.id.share_wx:
                presenter.shareWechat();
                break;
            case R.id.share_wx_circle:
                presenter.shareFriends();
                break;
            case R.id.share_sina:
                presenter.shareWeibo();
                break;
            default:
        }
    }

    /**
     * 获取分享界面容器。
     */
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * 处理拍照或者从相册中选取的结果。
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data        结果
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera and gallery results go straight to the presenter, which handles the photo used in
        // sharing.
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
