package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

/**
 * 社区首页。
 */
public class CommunityParseBean extends BaseBean {

    /**
     * 社区顶部 banner 广告；isWlkAd 为第三方广告，没有自己的 id。
     */
    public static class Ads implements Serializable {
        public int id;
        public String url;
        public boolean isWlkAd;
    }
}
