package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 首页合并请求的结果：班级列表、当前班级的动态与缴费通知一次取回。
 */
public class CombineParentParseBean extends BaseBean {
    public ParentClassListParseBean parentClassList;
    public TimelineFeedParseBean parentTimelines;
    public TimelineFeedParseBean parentTimelinesV2;
    public PayNoticeParseBean parentBabyFees;
}
