/*
 * Holds one page of experts, each item giving only its id and name.
 */
package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.List;

/**
 * 专家列表，一页。
 */
public class ExpertListBean extends BaseBean {
    public List<ExpertBean> data;

    public static class ExpertBean {
        public int expertid;
        public String name;
    }
}
