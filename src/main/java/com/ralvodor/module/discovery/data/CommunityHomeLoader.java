/*
 * Requests community home data over HTTP and hands the result to the listener given at
 * construction. One shared callback instance receives the response and checks the request id. On
 * success it converts the JSON body into the home bean and reports true with that bean; on failure
 * it reports false with null.
 */
package com.ralvodor.module.discovery.data;

import com.ralvodor.R;
import com.ralvodor.bean.CommunityHomeBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.util.JsonUtil;

public class CommunityHomeLoader {

    private CommunityHomeListener listener;

    public CommunityHomeLoader(CommunityHomeListener listener) {
        this.listener = listener;
    }

    private HttpCallback2 callback = new CommunityHomeCallback();

    public void loadCommunityHome(boolean isFreeze) {

        RequestParams params = new RequestParams();
        // The freeze flag is passed straight through as the request's cache setting.
        params.setUseCache(isFreeze);

        HttpManager.getInstance().request(R.string.api_parent_v1_community, params, callback);
    }

    private class CommunityHomeCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int httpType, String result) {
            // Only the community request id is handled; any other id is ignored and the listener
            // is not called.
            switch (httpType) {
                case R.string.api_parent_v1_community:
                    CommunityHomeBean bean = JsonUtil.fromJson(result, CommunityHomeBean.class);
                    listener.onCommunityHomeLoaded(true, bean);
                    break;
            }
        }

        @Override
        public void onFailure(int httpType, Throwable t) {
            switch (httpType) {
                case R.string.api_parent_v1_community:
                    listener.onCommunityHomeLoaded(false, null);
                    break;
            }
        }
    }
}
