/*
 * Requests one topic's paged content and passes the result to the listener given at construction.
 * A shared callback instance matches the request id. On success it parses the JSON into the topic
 * bean; on failure it reports false with null.
 */
package com.ralvodor.module.discovery.data;

import com.ralvodor.R;
import com.ralvodor.bean.SpecialTopicBean;
import com.ralvodor.http.HttpCallback2;
import com.ralvodor.http.HttpManager;
import com.ralvodor.http.RequestParams;
import com.ralvodor.util.JsonUtil;

public class SpecialTopicLoader {

    private SpecialTopicListener listener;

    public SpecialTopicLoader(SpecialTopicListener listener) {
        this.listener = listener;
    }

    private HttpCallback2 callback = new SpecialTopicCallback();

    public void loadSpecialTopic(boolean isFreeze, int topicId,  int pageNum, int pageSize) {

        RequestParams params = new RequestParams();
        params.setUseCache(isFreeze);
        params.put("page", pageNum+"");
        // The topic id goes through the int overload of put, unlike page and size, which are
        // turned into strings first.
        params.put("topicid", topicId);
        params.put("page_size", pageSize + "");

        HttpManager.getInstance().request(R.string.api_parent_v1_topic, params, callback);
    }

    private class SpecialTopicCallback extends HttpCallback2 {

        @Override
        public void onSuccess(int httpType, String result) {
            // Any other request id is ignored, leaving the listener uncalled.
            switch (httpType) {
                case R.string.api_parent_v1_topic:
                    SpecialTopicBean specialTopicBean = JsonUtil.fromJson(result, SpecialTopicBean.class);
                    listener.onSpecialTopicLoaded(true, specialTopicBean);
                    break;
            }
        }

        @Override
        public void onFailure(int httpType, Throwable t) {
            switch (httpType) {
                case R.string.api_parent_v1_topic:
                    listener.onSpecialTopicLoaded(false, null);
                    break;
            }
        }
    }
}
