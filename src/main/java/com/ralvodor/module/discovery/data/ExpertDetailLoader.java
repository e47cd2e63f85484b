/*
 * Requests one expert's detail page, paged, and hands the result to the listener given at
 * construction. A single callback instance checks the request id. On success it parses the JSON
 * into the personal home bean; on failure it reports false with null.
 */
package com.ralvodor.module.discovery.data;

import com.ralvodor.R;
import com.ralvodor.bean.ExpertPersonalHomeBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.util.JsonUtil;

public class ExpertDetailLoader {

    private ExpertDetailListener listener;

    public ExpertDetailLoader(ExpertDetailListener listener) {
        this.listener = listener;
    }

    private HttpCallback2 callback = new ExpertDetailCallback();

    public void loadExpertDetail(boolean isFreeze, int expertId, int pageNum, int pageSize) {

        RequestParams params = new RequestParams();
        params.setUseCache(isFreeze);
        // Page and page size go out as strings, while the expert id is passed as an int through a
        // separate put overload.
        params.put("page", pageNum+"");
        params.put("expertid", expertId);
        params.put("page_size", pageSize + "");

        HttpManager.getInstance().request(R.string.api_parent_v1_expert_detail, params, callback);
    }

    private class ExpertDetailCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int httpType, String result) {
            // Responses for any other request id are ignored and the listener is not called.
            switch (httpType) {
                case R.string.api_parent_v1_expert_detail:
                    ExpertPersonalHomeBean personalHomeBean = JsonUtil.fromJson(result, ExpertPersonalHomeBean.class);
                    listener.onExpertDetailLoaded(true, personalHomeBean);
                    break;
            }
        }

        @Override
        public void onFailure(int httpType, Throwable t) {
            switch (httpType) {
                case R.string.api_parent_v1_expert_detail:
                    listener.onExpertDetailLoaded(false, null);
                    break;
            }
        }
    }
}
