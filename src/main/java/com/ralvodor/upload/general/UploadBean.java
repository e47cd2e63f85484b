package com.ralvodor.upload.general;

/**
 * One file to upload: originalPath is the file picked by the user; after the upload, url holds
 * the address it is served from.
 */
public class UploadBean {
    public String originalPath;
    public String url;
    private final boolean video;

    public UploadBean(String originalPath, boolean video) {
        this.originalPath = originalPath;
        this.video = video;
    }

    public boolean isVideo() {
        return video;
    }
}
