package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

/**
 * 发布动态后领取奖励的结果。
 */
public class RewardOpenAppParseBean extends BaseBean {
}
