/*
 * Reports an expert list request's outcome; the bean is null on failure.
 */
package com.ralvodor.module.discovery.data;

import com.ralvodor.bean.ExpertListBean;

public interface ExpertListListener {

    /**
     * 加载大咖列表结果回调
     */
    void onExpertListLoaded(boolean success, ExpertListBean bean);
}
