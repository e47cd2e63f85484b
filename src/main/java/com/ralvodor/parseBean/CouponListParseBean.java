package com.ralvodor.parseBean;

import com.ralvodor.parseBean.base.BaseBean;

import java.util.ArrayList;

/**
 * 帖子上可领取的优惠券列表。
 */
public class CouponListParseBean extends BaseBean {
    public ArrayList<CouponDetailParseBean.PackageBean> data;
}
