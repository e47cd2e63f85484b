// Stand-in for the outside image-loading library's one-call listener: the bitmap a load gave,
// or null when it failed.
package com.imageloader.listener;

import android.graphics.Bitmap;
import android.view.View;

public interface LoadListener {
    void onLoaded(String url, View view, Bitmap bitmap);
}
