/*
 * One page of comments in data, while totalCount is the total across all pages.
 */
package com.ralvodor.sharelibrary.bean.community;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

/**
 * 一页评论。
 */
public class PostListBean extends BaseBean {
    public ArrayList<PostReply> data;
    public int totalCount;//评论总数
}
