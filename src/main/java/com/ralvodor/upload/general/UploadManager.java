package com.ralvodor.upload.general;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.HttpManager2;
import com.ralvodor.http.ImageUploader;
import com.ralvodor.http.RequestParams;
import com.ralvodor.upload.UploadImageParseBean;
import com.ralvodor.util.JsonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Uploads images and videos to the upload endpoint (multipart, part "file", with "type" image or
 * video). Before the upload, the UploadNameProvider picks the file actually sent (the app
 * compresses it there). Uploads wait in HttpManager2's queue; a video pauses the queue while it
 * is compressed.
 */
public class UploadManager {

    /**
     * Picks the file to upload for a bean; by default the original file.
     */
    public static class UploadNameProvider {
        public String getUploadPath(UploadBean uploadBean) {
            return uploadBean.originalPath;
        }
    }

    private static UploadManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UploadNameProvider uploadNameProvider = new UploadNameProvider();

    public static synchronized UploadManager getInstance() {
        if (instance == null) {
            instance = new UploadManager();
        }
        return instance;
    }

    public void setUploadNameProvider(UploadNameProvider provider) {
        this.uploadNameProvider = provider != null ? provider : new UploadNameProvider();
    }

    /**
     * Uploads bean's file; the listener is told on the main thread. On success bean.url is set.
     *
     * @param extra more params sent with the file, may be null
     */
    public void upload(final UploadBean bean, final RequestParams extra, final ImageUploader.UploadListener listener) {
        HttpManager2.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                if (bean.isVideo()) {
                    // resumed by the video compressor when it is done
                    HttpManager2.getInstance().pause();
                }
                String path = uploadNameProvider.getUploadPath(bean);
                if (bean.isVideo()) {
                    // the compressor has run; it resumes the queue only after a transcode
                    HttpManager2.getInstance().resume();
                }
                if (TextUtils.isEmpty(path)) {
                    path = bean.originalPath;
                }
                File file = path == null ? null : new File(path);
                if (file == null || !file.isFile()) {
                    fail(listener, new FileNotFoundException(String.valueOf(path)));
                    return;
                }
                RequestParams params = extra != null ? extra : new RequestParams();
                params.setShowLoading(false);
                params.put("type", bean.isVideo() ? "video" : "image");
                params.put("file", file);
                HttpManager.getInstance().request(R.string.upload_file, params, new HttpCallback2() {
                    @Override
                    public void onSuccess(int requestId, String response) {
                        UploadImageParseBean result = JsonUtil.fromJson(response, UploadImageParseBean.class);
                        if (result == null || result.errcode != 0 || TextUtils.isEmpty(result.imageurl)) {
                            String msg = result == null ? "bad upload answer" : result.errcode + " " + result.errmsg;
                            if (listener != null) {
                                listener.onFailure(new IOException(msg));
                            }
                            return;
                        }
                        bean.url = result.imageurl;
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                    }

                    @Override
                    public void onFailure(int requestId, Throwable error) {
                        if (listener != null) {
                            listener.onFailure(error instanceof Exception ? (Exception) error : new IOException(error));
                        }
                    }
                });
            }
        });
    }

    private void fail(final ImageUploader.UploadListener listener, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailure(e);
                }
            }
        });
    }
}
