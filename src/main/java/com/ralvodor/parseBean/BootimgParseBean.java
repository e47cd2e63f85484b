package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 启动页数据：自有的启动图（bootimg）或第三方广告（inmobi），最多一个有值。
 */
public class BootimgParseBean extends BaseBean {
    public String bootId;//启动页id
    public Bootimg bootimg;
    public Inmobi inmobi;

    /**
     * 自有启动页：图片或视频。
     */
    public static class Bootimg implements Serializable {
        public String ad_id;
        public String cover;//图片或视频地址
        public int media_type;//0：图片 1：视频
        public String url;//点击打开的地址
        public int width;
        public int height;
        public int countdown;//1：显示可跳过的倒计时
    }

    /**
     * 第三方广告启动页。
     */
    public static class Inmobi implements Serializable {
        public String url;//图片地址
        public String landingPage;//点击打开的地址
        public boolean openExternal;//是否用外部浏览器打开
        public int width;
        public int height;
        //上报事件编号 -> 上报地址，8：点击 18：曝光
        public HashMap<Integer, InmobiUrlBean> eventTracking;
    }

    public static class InmobiUrlBean implements Serializable {
        public ArrayList<String> urls;
    }
}
