/*
 * Callback contract through which the community home loader reports each request's outcome to its
 * caller.
 */
package com.ralvodor.module.discovery.data;

import com.ralvodor.bean.CommunityHomeBean;

public interface CommunityHomeListener {

    /**
     * 加载社区首页数据结果回调
     */
    void onCommunityHomeLoaded(boolean success, CommunityHomeBean bean);
}
