package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 报名进度：还没有进入班级的宝宝的报名信息。
 */
public class EnrollBindInfoParseBean extends BaseBean {
    public ArrayList<EnrollInfo> data;

    public static class EnrollInfo implements Serializable {
        public String babyName;
        public String kindergartenName;
        public String className;
        public String statusText;//进度说明
        public String url;//详情页
    }

    @Override
    public String toString() {
        return "EnrollBindInfoParseBean{errcode=" + errcode + ", errmsg='" + errmsg + "', data=" + data + '}';
    }
}
