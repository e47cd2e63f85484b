package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * A page of the posts about a habit (api_parent_v1_habit_list).
 */
public class HabitV1ListParseBean extends BaseBean {
    public List<HabitInfoDetailBean.PostsBean> data;
}
