/*
 * Reports an expert detail request's outcome; the bean is null on failure.
 */
package com.ralvodor.module.discovery.data;

import com.ralvodor.bean.ExpertPersonalHomeBean;

public interface ExpertDetailListener {

    /**
     * 加载大咖详情结果回调
     */
    void onExpertDetailLoaded(boolean success, ExpertPersonalHomeBean bean);
}
