/*
 * Requests a paged expert list and reports the parsed bean or a failure to the listener given at
 * construction. One callback instance parses the JSON body into the list bean when the request id
 * matches, and otherwise does nothing.
 */
package com.ralvodor.module.discovery.data;

import com.ralvodor.R;
import com.ralvodor.bean.ExpertListBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.util.JsonUtil;

public class ExpertListLoader {

    private ExpertListListener listener;

    public ExpertListLoader(ExpertListListener listener) {
        this.listener = listener;
    }

    private HttpCallback2 callback = new ExpertListCallback();

    public void loadExpertList(boolean isFreeze, int pageNum, int pageSize) {

        RequestParams params = new RequestParams();
        // The freeze flag is forwarded as the cache setting; page 3 with size 20 sends "3" and
        // "20".
        params.setUseCache(isFreeze);
        params.put("page", pageNum+"");
        params.put("page_size", pageSize + "");

        HttpManager.getInstance().request(R.string.api_parent_v1_expert, params, callback);
    }

    private class ExpertListCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int httpType, String result) {
            switch (httpType) {
                case R.string.api_parent_v1_expert:
                    ExpertListBean expertListBean = JsonUtil.fromJson(result, ExpertListBean.class);
                    listener.onExpertListLoaded(true, expertListBean);
                    break;
            }
        }

        @Override
        public void onFailure(int httpType, Throwable t) {
            // Failures report false with a null bean, so listeners must check the flag before
            // using the bean.
            switch (httpType) {
                case R.string.api_parent_v1_expert:
                    listener.onExpertListLoaded(false, null);
                    break;
            }
        }
    }
}
