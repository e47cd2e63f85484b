package com.ralvodor.util;

import java.io.File;

import base.app.util.SharedPrefs;

/**
 * Whether videos are compressed before upload. Compression is on unless the setting
 * "VIDEO_COMPRESS" is false, and it only runs when the storage has room for its output.
 */
public class CompressConfig {

    private static final String KEY_COMPRESS = "VIDEO_COMPRESS";

    public static boolean getSetting() {
        return SharedPrefs.getBoolean(KEY_COMPRESS, true);
    }

    /** True when compression is on and at least needMb MB are free for its output. */
    public static boolean shouldCompress(long needMb) {
        return getSetting() && hasEnoughSpace(needMb);
    }

    /** True when the app's storage has at least needMb MB free. */
    public static boolean hasEnoughSpace(long needMb) {
        return getFreeSpaceMb() >= needMb;
    }

    private static long getFreeSpaceMb() {
        File root = new File(StorageUtil.getRootDir());
        return root.getUsableSpace() / 1024 / 1024;
    }
}
