/*
 * Holds the discover page headlines: scrolling headline items and image entrances, each opening
 * its link.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * 发现页的头条：走马灯的头条（headline）与三个图片入口（module）。
 */
public class HeadLineListBean extends BaseBean {
    public DataBean data;

    /**
     * Either list may be null or empty when the response leaves it out.
     */
    public static class DataBean {
        public List<ModuleBean> module;
        public List<HeadlineBean> headline;

        public static class ModuleBean {
            public String photo;
            public String link;
        }

        public static class HeadlineBean {
            public int id;
            public String title;
            public String link;
        }
    }
}
