/*
 * Receives the outcome and data of a community home data load.
 */
package com.ralvodor.module.discovery.inter;

import com.ralvodor.bean.CommunityHomeBean;

public interface CommunityHomeDataCallback {
    void onGetCommunityHomeDataFinish(boolean isSuccess, CommunityHomeBean bean);
}
