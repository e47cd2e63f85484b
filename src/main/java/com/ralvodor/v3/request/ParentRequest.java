package com.ralvodor.v3.request;

import com.ralvodor.R;
import com.ralvodor.http.HttpCallback;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;

/**
 * The home page's requests: the classes with the current class's feed (CombineParentParseBean) and
 * whether the baby's information needs completing (CheckBabyInfoBean).
 */
public class ParentRequest {

    /** The first load: a failed request gives back the last answer when there is one. */
    public void loadClassList(HttpCallback callback) {
        requestClassList(true, callback);
    }

    /** Loads again from the server (refresh, retry). */
    public void reloadClassList(HttpCallback callback) {
        requestClassList(false, callback);
    }

    private void requestClassList(boolean useCache, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.setUseCache(useCache);
        HttpManager.getInstance().request(R.string.parent_combine_data, params, callback);
    }

    public void checkBabyInfo(int kindergartenid, int classid, HttpCallback callback) {
        RequestParams params = new RequestParams();
        params.setShowLoading(false);
        params.put("kindergartenid", kindergartenid);
        params.put("classid", classid);
        HttpManager.getInstance().request(R.string.parent_baby_check, params, callback);
    }
}
