/*
 * Holds the user's own profile: user details, a set of page links, babies, check-ins and a card
 * number. getUserInfo turns the user details into a MemberInfoParseBean so code that expects that
 * type can use them. The class is not Parcelable, but it has a Parcel constructor that restores
 * only cardNum.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;

import com.ralvodor.parseBean.base.BasisBean;

import java.util.List;

/**
 * 个人信息，这个包括宝宝信息
 */
public class SelfInfoParseBean extends BasisBean {
    public UserInfo userInfo;
    public String wealthUrl;//保育资产url
    public String insuranceUrl;//保险url
    public String weikeUrl;//微课堂
    public String feesRecord;//资费记录
    public List<SelfBabyBean> babys;//宝宝
    public List<SelfCheckinBean> checkins;//幼儿园信息

    public String cardNum;

    public SelfInfoParseBean() {

    }

    /**
     * Reads only cardNum; every other field stays at its default.
     */
    protected SelfInfoParseBean(Parcel in) {
        cardNum = in.readString();
    }

    /**
     * Builds a new bean on each call. A null userInfo still produces a non-null Data with null
     * fields, so getUserName on the result returns null rather than "".
     */
    public MemberInfoParseBean getUserInfo() {
        MemberInfoParseBean memberInfoParseBean = new MemberInfoParseBean();
        memberInfoParseBean.data = new MemberInfoParseBean.Data(userInfo);
        return memberInfoParseBean;
    }

    /**
     * Only mobile, memberid, name, photo and imid are carried into MemberInfoParseBean.Data.
     */
    public static class UserInfo {
        public String mobile;//手机
        public String memberid;//用户ID
        public String lifenum;//生活帐号
        public String socialnum;//社区帐号
        public String name;//姓名
        public String photo;//头像
        public String imid;//IM环信ID
        /**
         * A String flag, not a boolean.
         */
        public String teacher;//是否是老师
        public String checkinCount;//签到的个数
        public String title;//contact的说明，与老师对应的身份
        //地区
        public int province;//	省份编号
        public int city;//	城市编号

        @Override
        public String toString() {
            return "UserInfo{" +
                    "mobile='" + mobile + '\'' +
                    ", memberid='" + memberid + '\'' +
                    ", lifenum='" + lifenum + '\'' +
                    ", socialnum='" + socialnum + '\'' +
                    ", name='" + name + '\'' +
                    ", photo='" + photo + '\'' +
                    ", imid='" + imid + '\'' +
                    ", teacher='" + teacher + '\'' +
                    ", checkinCount='" + checkinCount + '\'' +
                    ", title='" + title + '\'' +
                    ", province=" + province +
                    ", city=" + city +
                    '}';
        }
    }

}
