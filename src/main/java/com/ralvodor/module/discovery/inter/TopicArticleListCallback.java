/*
 * Receives the outcome and data of a topic article list load.
 */
package com.ralvodor.module.discovery.inter;

import com.ralvodor.bean.SpecialTopicBean;

public interface TopicArticleListCallback {
    void onGetTopicArticleListFinish(boolean isSuccess, SpecialTopicBean bean);
}
