package com.ralvodor.parseBean;

import com.ralvodor.bean.GetCouponBean;

/**
 * 在帖子页领取优惠券的结果：与领券中心领取的是同一个接口，内容相同。
 */
public class CouponReceiveParseBean extends GetCouponBean {
}
