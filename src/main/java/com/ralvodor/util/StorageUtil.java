package com.ralvodor.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

/**
 * The app's folders on external storage. All of them sit under the root folder "beiliao" except
 * the camera folder, which is the system's DCIM/Camera so saved pictures show in the gallery.
 * Every getter creates its folder when missing.
 */
public class StorageUtil {

    private static final String ROOT_DIR = "beiliao";

    /** The external storage path, or "" when no storage is mounted. */
    public static String getSdCardDir() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return "";
        }
        File dir = Environment.getExternalStorageDirectory();
        return dir == null ? "" : dir.getAbsolutePath();
    }

    /** <storage>/beiliao */
    public static String getRootDir() {
        return ensure(new File(getSdCardDir(), ROOT_DIR));
    }

    /** <storage>/beiliao/&lt;name&gt;, for named folders such as "CropImage" or "habitPic". */
    public static String getDir(String name) {
        return ensure(new File(getRootDir(), name));
    }

    /** Downloaded and cached videos. */
    public static String getVideoDir() {
        return getDir("VideoCache");
    }

    /** Pictures the app saves for itself, such as captured web pages. */
    public static String getPicDir() {
        return getDir("beiliaopic");
    }

    /** Pictures made for sharing. */
    public static String getShareDir() {
        return getDir("SharePic");
    }

    /** Temporary files, such as compressed uploads. */
    public static String getTempDir() {
        return getDir("temp");
    }

    public static String getCacheDir() {
        return getDir("cache");
    }

    /** The system camera folder, <storage>/DCIM/Camera. */
    public static String getCameraDir() {
        return ensure(new File(getSdCardDir(), "DCIM/Camera"));
    }

    /** Tells the media scanner about a new file so the gallery shows it. */
    public static void scanFile(String path, Context context) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{path}, null, null);
    }

    private static String ensure(File dir) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
