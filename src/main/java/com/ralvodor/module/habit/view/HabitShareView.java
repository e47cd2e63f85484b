/*
 * Lets the share presenter open the card dialog and the photo-share dialog, and get the two QR
 * share layouts.
 */
package com.ralvodor.module.habit.view;

import android.widget.ScrollView;

/**
 * 描述：习惯分享界面。
 */

public interface HabitShareView {

    /**
     * 显示分享卡片的对话框。
     */
    void showShareDialog();

    /**
     * 显示分享到各社交平台的对话框。
     */
    void showSharePhotoDialog();

    ScrollView getQrShareView();

    ScrollView getQrSharePhotoView();
}
