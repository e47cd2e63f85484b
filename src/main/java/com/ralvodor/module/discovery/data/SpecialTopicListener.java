/*
 * Reports a topic request's outcome; the bean is null on failure.
 */
package com.ralvodor.module.discovery.data;

import com.ralvodor.bean.SpecialTopicBean;

public interface SpecialTopicListener {

    /**
     * 加载专题数据结果回调
     */
    void onSpecialTopicLoaded(boolean success, SpecialTopicBean bean);
}
