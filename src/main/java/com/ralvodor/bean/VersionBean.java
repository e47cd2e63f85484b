package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

/** The answer of parent_update: the newer version to install, or none (latest null). */
public class VersionBean extends BaseBean {
    public Latest latest;

    public static class Latest {
        public String versionName;
        public int versionCode;
        public String url;
        public String note;
    }
}
