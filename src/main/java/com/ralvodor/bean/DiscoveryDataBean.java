package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 发现页的数据（v2 社区发现）。
 */
public class DiscoveryDataBean extends BaseBean {
}
