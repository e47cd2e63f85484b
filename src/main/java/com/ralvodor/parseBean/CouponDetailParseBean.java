package com.ralvodor.parseBean;

import com.google.gson.annotations.SerializedName;
import com.ralvodor.parseBean.base.BaseBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 优惠券详情：我领到的一张优惠券（coupon），或一个优惠券包（package）。
 */
public class CouponDetailParseBean extends BaseBean {
    public Data data;

    public static class Data implements Serializable {
        public PackageBean coupon;
        @SerializedName("package")
        public PackageBean packageX;
        public ArrayList<String> avatars;//已领取的家长头像
    }

    public static class PackageBean implements Serializable {
        public int packageId;
        public String couponName;
        public String couponProviderIcon;
        public String couponProviderName;
        public String couponCode;//券码
        public String couponPassword;//密码
        public String couponIcon;//使用说明的图片
        public String useLink;//点击图片打开的地址
        public String remark;//使用说明
        public String availableTime;//有效期
        public String serviceRegulation;//使用规则
        public long effectiveEndTime;//到期时间（毫秒）
        public int receivedUniqueUsers;//已领取的人数
        public boolean alreadyReceived;
        public ArrayList<CouponLinksBean> couponLinks;
    }

    public static class CouponLinksBean implements Serializable {
        public String linkTitle;
        public String linkContent;
        public String linkUrl;
    }
}
