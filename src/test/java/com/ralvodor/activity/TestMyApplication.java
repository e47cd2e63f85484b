package com.ralvodor.activity;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app as the start and every test run it (robolectric.properties): on a device whose external
 * storage (Robolectric's) is mounted, as a phone's is, so that the app's folders are made there.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
