package com.ralvodor.http;

import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.upload.general.UploadBean;
import com.ralvodor.upload.general.UploadManager;

/**
 * Uploads one image through UploadManager.
 */
public class ImageUploader {

    /**
     * Told on the main thread.
     */
    public interface UploadListener {
        void onSuccess(UploadImageParseBean data);

        void onFailure(Exception e);
    }

    private static ImageUploader instance;

    public static synchronized ImageUploader getInstance() {
        if (instance == null) {
            instance = new ImageUploader();
        }
        return instance;
    }

    /**
     * @param extra more params sent with the image, may be null
     */
    public void upload(String path, UploadListener listener, RequestParams extra) {
        UploadManager.getInstance().upload(new UploadBean(path, false), extra, listener);
    }
}
