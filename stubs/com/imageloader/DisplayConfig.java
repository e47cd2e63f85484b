// Stand-in for the outside image-loading library's display options: what a view shows while
// loading, on failure and for an empty address, and how the image is cached and shaped. Turned
// into Glide 4.9.0 RequestOptions.
package com.imageloader;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class DisplayConfig {
    private final int loadingRes;
    private final int failRes;
    private final int emptyRes;
    private final boolean cacheInMemory;
    private final boolean cacheOnDisk;
    private final boolean circle;
    private final int cornerRadius;

    private DisplayConfig(Builder b) {
        loadingRes = b.loadingRes;
        failRes = b.failRes;
        emptyRes = b.emptyRes;
        cacheInMemory = b.cacheInMemory;
        cacheOnDisk = b.cacheOnDisk;
        circle = b.circle;
        cornerRadius = b.cornerRadius;
    }

    /** The Glide options these settings stand for. */
    public RequestOptions toRequestOptions() {
        RequestOptions options = new RequestOptions()
                .skipMemoryCache(!cacheInMemory)
                .diskCacheStrategy(cacheOnDisk ? DiskCacheStrategy.AUTOMATIC : DiskCacheStrategy.NONE);
        if (loadingRes != 0) {
            options = options.placeholder(loadingRes);
        }
        if (failRes != 0) {
            options = options.error(failRes);
        }
        if (emptyRes != 0) {
            options = options.fallback(emptyRes);
        }
        if (circle) {
            options = options.circleCrop();
        } else if (cornerRadius > 0) {
            options = options.transform(new RoundedCorners(cornerRadius));
        }
        return options;
    }

    public static class Builder {
        private int loadingRes;
        private int failRes;
        private int emptyRes;
        private boolean cacheInMemory = true;
        private boolean cacheOnDisk = true;
        private boolean circle;
        private int cornerRadius;

        public Builder showImageOnLoading(int resId) {
            loadingRes = resId;
            return this;
        }

        public Builder showImageOnFail(int resId) {
            failRes = resId;
            return this;
        }

        public Builder showImageForEmptyUri(int resId) {
            emptyRes = resId;
            return this;
        }

        public Builder cacheInMemory(boolean cache) {
            cacheInMemory = cache;
            return this;
        }

        public Builder cacheOnDisk(boolean cache) {
            cacheOnDisk = cache;
            return this;
        }

        /** Shows the image cut to a circle (avatars). */
        public Builder circle(boolean circle) {
            this.circle = circle;
            return this;
        }

        /** Shows the image with rounded corners of this radius in pixels. */
        public Builder roundedCorners(int radiusPx) {
            cornerRadius = radiusPx;
            return this;
        }

        public DisplayConfig build() {
            return new DisplayConfig(this);
        }
    }
}
