// Stand-in for the outside image-loading library's load listener: the stages of one load of
// com.imageloader.ImageLoader2, reported on the main thread.
package com.imageloader.listener;

import android.graphics.Bitmap;
import android.view.View;

import com.imageloader.assist.FailReason;

public interface ImageLoadListener {
    void onLoadingStarted(String imageUri, View view);

    void onLoadingFailed(String imageUri, View view, FailReason failReason);

    void onLoadingComplete(String imageUri, View view, Bitmap loadedImage);

    void onLoadingCancelled(String imageUri, View view);
}
