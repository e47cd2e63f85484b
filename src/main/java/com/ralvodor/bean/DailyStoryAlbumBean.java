/*
 * Holds the albums of one column, shown at the head of a story list: id, name, images, intro and
 * view count.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.List;

/**
 * 一个栏目的专辑列表（故事列表头部）。
 */
public class DailyStoryAlbumBean extends BaseBean {
    public List<AlbumsBean> data;

    public static class AlbumsBean implements Serializable {
        /**
         * A long rather than an int, so large ids are kept intact.
         */
        public long albumId;
        public String albumName;
        public String albumIcon;
        public String thumbnail;
        public String intro;
        public long pvCount;
    }
}
