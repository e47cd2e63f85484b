package com.ralvodor.module.habit.presenter;

import android.content.Intent;
import android.graphics.Bitmap;

/**
 * The share actions of a habit card (HabitSharePresenter).
 */
public interface HabitView {

    /** The photo taken for the photo card, or null. */
    Bitmap getShareBitmap();

    void shareCard();

    void takePhoto();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void shareToRecord();

    void shareWechat();

    void shareFriends();

    void shareWeibo();
}
