package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 一个专题的文章列表（按 topicid）。
 */
public class SpecialTopicBean extends BaseBean {
}
