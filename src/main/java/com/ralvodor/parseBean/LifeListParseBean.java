/*
 * Defines the growth-memory list answer on top of the shared envelope, with a serializable record
 * describing one video's address, size, length and quality.
 */
package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;

/**
 * 成长记忆列表。
 */
public class LifeListParseBean extends BaseBean {

    /**
     * 记忆中一段视频的信息，以视频封面地址为键保存。
     */
    public static class VideoInfo implements Serializable {
        public String data;//视频地址
        public String size;//字节数
        public String length;//时长
        public String status;
        public String original_definition;//原画清晰度
    }
}
