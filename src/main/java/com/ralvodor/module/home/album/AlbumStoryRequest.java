/*
 * Requests one album and one page of its stories from parent_album_info. It sends the album id,
 * page number and page size, and the caller's callback receives the answer.
 */
package com.ralvodor.module.home.album;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;

/**
 * An album with one page of its stories (AlbumInfoBean).
 */
public class AlbumStoryRequest {

    public void requestAlbum(long albumId, int pageNo, int pageSize, HttpCallback callback) {
        RequestParams params = new RequestParams();
        // The request runs without a loading indicator.
        params.setShowLoading(false);
        params.put("albumId", albumId);
        params.put("pageNo", pageNo);
        params.put("pageSize", pageSize);
        HttpManager.getInstance().request(R.string.parent_album_info, params, callback);
    }
}
