package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 班级里待认领的宝宝：用户还没有绑定宝宝时，逐个询问"这是您的宝宝吗"。
 */
public class ClassBabyParseBean extends BaseBean {
    public ArrayList<BabyBean> data;

    //下一个要询问的位置，仅在本地使用
    private transient int nextIndex;

    /**
     * Returns the next baby to ask about, one per call, then null when all have been asked.
     */
    public BabyBean next() {
        if (data == null || nextIndex >= data.size()) {
            return null;
        }
        return data.get(nextIndex++);
    }

    public static class BabyBean implements Serializable {
        public String babyid;
        public String name;
        public String photo;
        public String birth;

        @Override
        public String toString() {
            return "BabyBean{babyid='" + babyid + "', name='" + name + "'}";
        }
    }

    @Override
    public String toString() {
        return "ClassBabyParseBean{errcode=" + errcode + ", errmsg='" + errmsg + "', data=" + data + '}';
    }
}
