package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 删除班级动态的结果。
 */
public class TimeLineDelParseBean extends BaseBean {
}
