// Stand-in for the share SDK's UMImage: the image of a share, from a drawable, a file or an address.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    final int resId;
    final File file;
    final String url;

    public UMImage(Context context, int resId) {
        this(resId, null, null);
    }

    public UMImage(Context context, File file) {
        this(0, file, null);
    }

    public UMImage(Context context, String url) {
        this(0, null, url);
    }

    private UMImage(int resId, File file, String url) {
        this.resId = resId;
        this.file = file;
        this.url = url;
    }

    /** The local file of the image, or null when it is a drawable or an address. */
    public File asFile() {
        return file;
    }

    /** The address of the image, or null. */
    public String asUrl() {
        return url;
    }
}
