package com.ralvodor.module.coupon.view;

import com.ralvodor.parseBean.CouponDetailParseBean;

import java.util.List;

/**
 * 优惠券详情页面
 */
public interface CouponDetailView {

    void showLoadingView();

    void stopLoadingView();

    /**
     * 加载失败，显示重试
     */
    void setReTryView();

    /**
     * @param url  商家图标
     * @param name 商家名称
     * @param desc 优惠券名称
     * @param code 券码
     * @param pwd  密码
     */
    void setCouponCode(String url, String name, String desc, String code, String pwd);

    /**
     * @param count         已领取的人数
     * @param parentAvatars 已领取的家长头像
     */
    void setCouponAvatars(int count, List<String> parentAvatars);

    /**
     * @param url   使用说明的图片
     * @param tag   点击图片打开的地址
     * @param infos 使用说明
     * @param times 有效期
     * @param rule  使用规则
     */
    void setCouponLimit(String url, String tag, String infos, String times, String rule);

    void setCouponLinks(List<CouponDetailParseBean.CouponLinksBean> list);
}
