package com.ralvodor.bean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 接口返回的错误：errcode 与 errmsg。
 */
public class ErrorBean extends BaseBean {
}
