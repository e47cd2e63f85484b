/*
 * Holds a post shown in the class feed; thumbnail starts as an empty list rather than null.
 */
package com.ralvodor.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 班级动态中的帖子（style 110）。
 */
public class PostInfoBean implements Serializable {
    public String post_title;
    public int pv;//浏览数
    public ArrayList<String> thumbnail = new ArrayList<>();//缩略图
    public String detail_url;//帖子详情页
    public String plate_url;//版块页
}
