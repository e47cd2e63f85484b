package com.ralvodor.http;

/**
 * Callback of HttpManager.download. onSuccess gets the path of the written file; progress also
 * reports the total size in bytes (-1 when the server does not tell it).
 */
public class DownloadListener extends HttpCallback2 {

    public void onProgress(int id, float percent, long totalSize) {
    }

    @Override
    public void onProgress(int id, float percent) {
        onProgress(id, percent, -1);
    }
}
