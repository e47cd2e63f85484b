/*
 * Receives the outcome and data of an expert list load.
 */
package com.ralvodor.module.discovery.inter;

import com.ralvodor.bean.ExpertListBean;

public interface ExpertListCallback {
    void onGetExpertListFinish(boolean isSuccess, ExpertListBean bean);
}
