/*
 * Receives the outcome and data of an expert article list load.
 */
package com.ralvodor.module.discovery.inter;

import com.ralvodor.bean.ExpertPersonalHomeBean;

public interface ExpertArticleListCallback {
    void onGetExpertArticleListFinish(boolean isSuccess, ExpertPersonalHomeBean bean);
}
