// Stand-in for the outside image-loading library's global configuration: the memory and disk
// cache sizes Glide 4.9.0 is set up with, and the folder where original images are kept.
package com.imageloader;

import android.content.Context;

import java.io.File;

public class ImageLoaderConfig {
    final Context context;
    final int memoryCacheSize;
    final long diskCacheSize;
    final File originalDir;

    private ImageLoaderConfig(Builder b) {
        context = b.context;
        memoryCacheSize = b.memoryCacheSize;
        diskCacheSize = b.diskCacheSize;
        originalDir = b.originalDir;
    }

    public static class Builder {
        private final Context context;
        private int memoryCacheSize;
        private long diskCacheSize = 100L * 1024 * 1024;
        private File originalDir;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            // An eighth of the heap for decoded images.
            memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
            originalDir = new File(this.context.getCacheDir(), "original_images");
        }

        public Builder memoryCacheSize(int bytes) {
            memoryCacheSize = bytes;
            return this;
        }

        public Builder diskCacheSize(long bytes) {
            diskCacheSize = bytes;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
