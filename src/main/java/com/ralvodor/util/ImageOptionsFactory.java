package com.ralvodor.util;

import com.imageloader.DisplayConfig;
import com.ralvodor.R;

/**
 * The display options used across the app, built once each.
 */
public class ImageOptionsFactory {

    private static DisplayConfig defaultOptions;
    private static DisplayConfig avatarOptions;
    private static DisplayConfig imageOptions;
    private static DisplayConfig bigImageOptions;

    /** Pictures in general: the "no image" placeholder while loading, on failure and when empty. */
    public static synchronized DisplayConfig getDefaultOptions() {
        if (defaultOptions == null) {
            defaultOptions = new DisplayConfig.Builder()
                    .showImageOnLoading(R.drawable.all_noimg)
                    .showImageOnFail(R.drawable.all_noimg)
                    .showImageForEmptyUri(R.drawable.all_noimg)
                    .build();
        }
        return defaultOptions;
    }

    /** Member avatars: round, with the default head. */
    public static synchronized DisplayConfig getAvatarOptions() {
        if (avatarOptions == null) {
            avatarOptions = new DisplayConfig.Builder()
                    .showImageOnLoading(R.drawable.head_default)
                    .showImageOnFail(R.drawable.head_default)
                    .showImageForEmptyUri(R.drawable.head_default)
                    .circle(true)
                    .build();
        }
        return avatarOptions;
    }

    /** Pictures of timeline posts: no placeholder while loading, "no image" when missing. */
    public static synchronized DisplayConfig getImageOptions() {
        if (imageOptions == null) {
            imageOptions = new DisplayConfig.Builder()
                    .showImageOnFail(R.drawable.all_noimg)
                    .showImageForEmptyUri(R.drawable.all_noimg)
                    .build();
        }
        return imageOptions;
    }

    /** Full-screen pictures: large, so kept on disk only, not in the memory cache. */
    public static synchronized DisplayConfig getBigImageOptions() {
        if (bigImageOptions == null) {
            bigImageOptions = new DisplayConfig.Builder()
                    .showImageOnFail(R.drawable.all_noimg)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .build();
        }
        return bigImageOptions;
    }
}
