package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 一位专家的主页与文章（按 expertid）。
 */
public class ExpertPersonalHomeBean extends BaseBean {
}
