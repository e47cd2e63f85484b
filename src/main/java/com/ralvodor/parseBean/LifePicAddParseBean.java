package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 把图片或视频加入成长记忆的结果。
 */
public class LifePicAddParseBean extends BaseBean {
}
