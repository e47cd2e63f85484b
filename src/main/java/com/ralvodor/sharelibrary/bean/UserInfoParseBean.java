/*
 * User profile reply: a BaseBean whose data field holds one serializable InfoBean.
 */
package com.ralvodor.sharelibrary.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

/**
 * 用户资料。
 */
public class UserInfoParseBean extends BaseBean {
    public InfoBean data;

    public static class InfoBean implements Serializable {
        public long memberid;
        public String name;
        public String photo;
        public String mobile;
        /**
         * Chat account id, as carried by UserEvent and ContactEvent.
         */
        public String imid;
    }
}
