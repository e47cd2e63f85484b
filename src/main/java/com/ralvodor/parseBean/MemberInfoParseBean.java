/*
 * Holds one member's profile response: an outer bean whose only payload is a nullable Data, plus
 * getters that fall back to an empty string when Data is absent. Data can start empty, be filled
 * from a SelfInfoParseBean.UserInfo, or be rebuilt from a Parcel. When the outer bean is parceled,
 * only data is written, so the errcode and errmsg inherited from BasisBean are not carried across.
 * Inside Data, writeToParcel and the Parcel constructor must list the fields in exactly the same
 * order.
 */
package com.ralvodor.parseBean;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvodor.bean.CheckinClassBean;
import com.ralvodor.parseBean.base.BasisBean;

import java.util.ArrayList;

/**
 * 联系人信息
 */
@SuppressWarnings("serial")
public class MemberInfoParseBean extends BasisBean implements Parcelable {
    public Data data;

    /**
     * Only a missing data gives "", so a present Data with a null name still returns null.
     */
    public String getUserName() {
        return data != null ? data.name : "";
    }

    public String getUserAvatar() {
        return data != null ? data.photo : "";
    }

    /**
     * 用户个人信息数据
     */
    public static class Data implements Parcelable {
        public String name;//姓名
        public String nick;
        public String mobile;//手机
        public String photo;//头像
        public String verified;//认证
        public String lifenum;//生活帐号
        public String note;
        public String card;//保育卡号
        public String memberid;//用户ID
        public String type;
        public String utype;//用户类型
        public int imsupport;
        public int social_count;//社区粉丝数
        public String imid;//环信id
        public int rwhite;//是否白名单
        public int rblack;//是否黑名单

        public ArrayList<CheckinClassBean> checkins;//幼儿园信息

        public Data() {
        }

        /**
         * Copies just name, photo, imid, memberid and mobile; every other field keeps its default
         * (null or 0). A null sf leaves the whole object at defaults rather than failing.
         */
        public Data(SelfInfoParseBean.UserInfo sf) {
            if (sf != null) {
                name = sf.name;
                photo = sf.photo;
                imid = sf.imid;
                memberid = sf.memberid;
                mobile = sf.mobile;
            }
        }

        /**
         * checkins is left out of this text.
         */
        @Override
        public String toString() {
            return "Data [name=" + name + ", nick=" + nick + ", mobile="
                    + mobile + ", photo=" + photo + ", social_count=" + social_count
                    + ", verified="
                    + verified + ", lifenum=" + lifenum + ", note=" + note
                    + ", card=" + card + ", type=" + type + ", imsupport="
                    + imsupport + ", imid=" + imid + ", rwhite=" + rwhite
                    + ", rblack=" + rblack + ", utype=" + utype + ", memberid="
                    + memberid + "]";
        }

        /**
         * Reads ten strings, two ints, one string, two ints, one string, then the typed list,
         * mirroring writeToParcel; reordering either side shifts every later field into the wrong
         * slot.
         */
        protected Data(Parcel in) {
            name = in.readString();
            nick = in.readString();
            mobile = in.readString();
            photo = in.readString();
            verified = in.readString();
            lifenum = in.readString();
            note = in.readString();
            card = in.readString();
            memberid = in.readString();
            type = in.readString();
            imsupport = in.readInt();
            social_count = in.readInt();
            imid = in.readString();
            rwhite = in.readInt();
            rblack = in.readInt();
            utype = in.readString();
            checkins = in.createTypedArrayList(CheckinClassBean.CREATOR);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Any field added here must be read at the same position in Data(Parcel).
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            dest.writeString(nick);
            dest.writeString(mobile);
            dest.writeString(photo);
            dest.writeString(verified);
            dest.writeString(lifenum);
            dest.writeString(note);
            dest.writeString(card);
            dest.writeString(memberid);
            dest.writeString(type);
            dest.writeInt(imsupport);
            dest.writeInt(social_count);
            dest.writeString(imid);
            dest.writeInt(rwhite);
            dest.writeInt(rblack);
            dest.writeString(utype);
            dest.writeTypedList(checkins);
        }

        /**
         * Needed by readParcelable and createTypedArrayList to rebuild Data instances.
         */
        public static final Creator<Data> CREATOR = new Creator<Data>() {
            @Override
            public Data createFromParcel(Parcel in) {
                return new Data(in);
            }

            @Override
            public Data[] newArray(int size) {
                return new Data[size];
            }
        };
    }

    public static final Creator<MemberInfoParseBean> CREATOR = new Creator<MemberInfoParseBean>() {
        @Override
        public MemberInfoParseBean createFromParcel(Parcel in) {
            return new MemberInfoParseBean(in);
        }

        @Override
        public MemberInfoParseBean[] newArray(int size) {
            return new MemberInfoParseBean[size];
        }
    };

    @Override
    public String toString() {
        // errcode and errmsg come from BasisBean.
        return "MemberInfoParseBean [errcode=" + errcode + ", errmsg="
                + errmsg + ", data=" + data + "]";
    }

    public MemberInfoParseBean() {

    }

    /**
     * readParcelable uses the class name stored by writeParcelable to find Data.CREATOR, so Data's
     * class loader must be able to resolve it; a null data written earlier reads back as null.
     */
    protected MemberInfoParseBean(Parcel in) {
        data = in.readParcelable(Data.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the class name and then Data's own fields; a null data is stored as a null
        // marker.
        dest.writeParcelable(data, flags);
    }
}
