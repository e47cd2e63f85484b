/*
 * The response body's data nests the album, reusing DailyStoryAlbumBean's album type, next to the
 * page of stories and the column type.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * 一个专辑与它的一页故事。
 */
public class AlbumInfoBean extends BaseBean {
    public Data data;

    public static class Data {
        public DailyStoryAlbumBean.AlbumsBean album;
        public List<StorysBean> storys;
        public int columnType;//栏目类型
    }

    public static class StorysBean {
        public long storyId;
        public long albumId;
        public String title;
        public long pvCount;
        public int audioDuration;//时长（秒）
    }
}
